/*
 * Static helpers let Unity open the gallery or camera through the game's main activity and get
 * back a JPEG file name; a separate routine resizes and crops JPEGs. init stores the activity
 * context, which every other call needs. openPhotoLibrary and openCamera start their pickers on
 * the UI thread with request codes 9002 and 9001. onPickFinish takes the activity's result for
 * those codes, then either confirms the camera's file or decodes the picked image and rewrites it
 * into the cache directory. It sends the bare file name to Unity, or an empty string on any
 * failure.
 */
package com.drararix.x3dgame.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.drararix.x3dgame.X3DGameActivity;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ImagePickerHelper {
    private static final String TAG = ImagePickerHelper.class.getName();

    /**
     * Matched in onPickFinish to tell camera results from gallery results.
     */
    public static final int INTENT_TAKE_PICTURE = 9001;
    public static final int INTENT_GET_PHOTO = 9002;

    private static Context sContext;

    /**
     * Filled in on the UI thread inside openCamera's Runnable, not by the time openCamera returns,
     * and read by onPickFinish.
     */
    private static String sTempFilePath = null;
    private static String sTempFileName = null;

    /**
     * True when at least one activity resolves the action with the default category.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static void init(Context context) {
        sContext = context;
    }

    /**
     * Always returns true, because the picker starts later on the UI thread. It needs init to have
     * received an X3DGameActivity for the cast.
     */
    public static boolean openPhotoLibrary() {
        ((X3DGameActivity) sContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                /* 开启Pictures画面Type设定为image */
                intent.setType("image/*");
                /* 使用Intent.ACTION_GET_CONTENT这个Action */
                intent.setAction(Intent.ACTION_GET_CONTENT);
                /* 取得相片后返回本画面 */
                ((Activity) sContext).startActivityForResult(intent, INTENT_GET_PHOTO);
            }
        });
        return true;

    }

    public static boolean openCamera() {
        // Without a camera feature it returns false before any state changes.
        boolean hasCamera = sContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (!hasCamera) {
            return false;
        }

        // Cleared so an earlier capture's path is never reported for this one.
        sTempFilePath = null;
        sTempFileName = null;

        boolean success = false;

        // Success means the launch was scheduled, not that a photo was taken.
        if (sContext != null && isIntentAvailable(sContext, MediaStore.ACTION_IMAGE_CAPTURE)) {
            ((Activity) sContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // The name comes from epoch seconds, e.g. second 1234 gives
                    // imagepicker_1234.jpg, so two captures in the same second share a file.
                    long currentDate = System.currentTimeMillis() / 1000;
                    String name = String.format("imagepicker_%s.jpg", currentDate);
                    String path = Unity3DHelper.getSdcardCachePath() + File.separator + name;
                    Uri fileUri = Uri.fromFile(new File(path));
                    sTempFilePath = path;
                    sTempFileName = name;
                    Log.d("_____", "HELLO ->" + sTempFilePath + " " + sTempFileName);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    ((Activity) sContext).startActivityForResult(intent, INTENT_TAKE_PICTURE);
                }
            });
            success = true;
        }

        return success;
    }

    /**
     * Any result code other than RESULT_OK, or any failure below, leaves retFileName empty. Unity
     * is told once in every case.
     */
    public static void onPickFinish(int requestCode, int resultCode, Intent data) {
        String retFileName = "";
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = null;

            // A camera result counts only if the file the camera was told to write exists; the
            // name, not the full path, is returned.
            if (requestCode == INTENT_TAKE_PICTURE) {
                if (sTempFilePath != null && sTempFileName != null) {
                    File f = new File(sTempFilePath);
                    if (f.exists()) {
                        retFileName = sTempFileName;
                    } else {
                        Log.e(TAG, "file " + sTempFilePath + " does not exist");
                    }
                } else {
                    Log.e(TAG, "uri and file name is null");
                }
            } else if (requestCode == INTENT_GET_PHOTO) {
                // The picked content is decoded in memory; an OutOfMemoryError leaves bitmap null,
                // which ends in the empty name.
                Uri uri = data.getData();
                try {
                    InputStream inputstream = sContext.getContentResolver().openInputStream(uri);
                    try {
                        bitmap = BitmapFactory.decodeStream(inputstream);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    inputstream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (bitmap != null) {
                    // Uses the same seconds-based naming as openCamera, so a same-second pick
                    // overwrites that file.
                    long currentDate = System.currentTimeMillis() / 1000;
                    String name = String.format("imagepicker_%s.jpg", currentDate);
                    String path = Unity3DHelper.getSdcardCachePath() + File.separator + name;
                    Log.d("___", "HELLO -> onpickfinish ->" + path);
                    File file = new File(path);

                    // A failure to write is logged and leaves retFileName empty.
                    try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        retFileName = name;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                else {
                    Log.e(TAG, "onPickFinish bitmap is null!!!");
                }
            }
        } else {
            Log.e(TAG, "resultCode = " + resultCode);
        }

        Log.d("______", "HELLO ->" + retFileName);
        UnityPlayer.UnitySendMessage("GameMain", "ImagePicker_OnPickFinish", retFileName);
    }

    /**
     * Decodes inPath, center-crops to the target aspect when either side exceeds the target, then
     * scales to width by height and writes a JPEG at the given quality. It returns false if
     * decoding, scaling or writing fails.
     */
    public static boolean resizeJpegImage(String inPath, String outPath, int width, int height, int quality) {
        Bitmap srcBitmap = null;
        try {
            srcBitmap = BitmapFactory.decodeFile(inPath);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        if (srcBitmap == null) {
            Log.d("__", "HELLO -> bitmap is null");
            return false;
        } else {
            int srcWidth = srcBitmap.getWidth();
            int srcHeight = srcBitmap.getHeight();

            // zoom && crop
            if (srcWidth > width || srcHeight > height) {
                int zoomWidth = srcWidth;
                int zoomHeight = srcHeight;
                int x = 0, y = 0;
                if (srcWidth * height > srcHeight * width) {
                    // Center crop to the target aspect on the side that is wider in ratio, e.g.
                    // 400x300 to 100x100: zoomWidth = 300*100/100 = 300, x = 50.
                    zoomWidth = srcHeight * width / height;
                    x = (srcBitmap.getWidth() - zoomWidth) / 2;
                }
                else {
                    // Sources no wider in ratio than the target, e.g. 300x400 to 100x100:
                    // zoomHeight = 300, y = 50.
                    zoomHeight = srcWidth * height / width;
                    y = (srcBitmap.getHeight() - zoomHeight) / 2;
                }

                srcBitmap = Bitmap.createBitmap(srcBitmap, x, y, zoomWidth, zoomHeight);
            }
            else {
                // When both sides already fit, the target becomes the source size, so 80x60 into
                // 100x100 stays 80x60 with no upscaling.
                width = srcWidth;
                height = srcHeight;
            }

            // Filtering is off, so scaling samples the nearest pixels.
            Bitmap dstBitmap = Bitmap.createScaledBitmap(srcBitmap, width, height, false);

            if (dstBitmap == null) {
                Log.d("__", "HELLO -> resize bitmap is null");
                return false;
            }

            File file = new File(outPath);
            // Quality goes straight to compress, which takes values from 0 to 100.
            try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                dstBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                out.flush();
            } catch (Exception ex) {
                Log.d("__", "HELLO -> exception");
                ex.printStackTrace();
                return false;
            }

            return true;
        }
    }
}
