package com.minozo.sgkoreasdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.minozo.sgkoreasdk.api.SGKoreaSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class SDKUtils {

    private static final String TAG = "sgkoreasdk_log";

    public static void showLog(String msg) {
        Log.d(TAG, msg);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A string resource, read through the SDK's context.
     */
    public static String getStringByKey(int resId) {
        return SGKoreaSDK.getSDKInstance().getContext().getString(resId);
    }

    /**
     * Saves what the activity's window shows as a PNG in the app's external cache folder and
     * returns its path, or null when it cannot be written.
     */
    public static String screenshot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // The view must already be laid out; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The millisecond timestamp gives each shot its own name unless two are taken in the same
        // millisecond.
        File file = new File(activity.getExternalCacheDir(), "screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            showLog("screenshot failed : " + e);
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * A new random id; the caller keeps it so that the user stays the same across launches.
     */
    public static String getUniqueId() {
        // Random on every call; a second call gives a different id.
        return UUID.randomUUID().toString();
    }
}
