package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

/**
 * Replacement for the support library's ActivityCompat: each call is handed on to the framework's
 * own permission API.
 */
public class ActivityCompat {

    /**
     * Calls the API 23 framework methods directly with no version check, unlike the support
     * library, which falls back on older releases.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
