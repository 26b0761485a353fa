/*
 * An Activity that runs a pick-then-crop flow and reports a saved JPEG path to Unity. onCreate
 * chooses camera or gallery from the "type" extra. Each result is handed to startPhotoZoom, whose
 * square crop comes back as bitmap data, is written to imagePicker.jpg in the cache path, and has
 * its full path sent to Unity before the activity finishes. The cache path lives in a static and
 * in saved instance state so it survives recreation while the other apps run.
 */
package com.drararix.x3dgame.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImagePicker extends Activity {
    private static final String TAG = "ImagePicker";

    /**
     * Request codes for the chain; NONE is also compared against resultCode.
     */
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3;// 结果

    public static final String IMAGE_UNSPECIFIED = "image/*";

    public static final String FILE_NAME = "imagePicker.jpg";

    /**
     * Set in onCreate from the cache path; file names are appended to it directly with no
     * separator.
     */
    private static String sTempFilePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        sTempFilePath = Unity3DHelper.getSdcardCachePath();
        Intent intent = getIntent();
        String action = intent.getStringExtra("type");
        // "takePhoto" selects the camera, and any other value opens the gallery.
        if (action.equals("takePhoto")) {// 调用拍摄的照相机
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            String tmp_file = sTempFilePath + "temp.jpg";
            Log.e(TAG, "takephoto and tmp_file = " + tmp_file);
            // The camera saves into temp.jpg, which the PHOTOHRAPH branch reads back by path
            // rather than from the result Intent.
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tmp_file)));
            startActivityForResult(getImageByCamera, PHOTOHRAPH);
        }
        else {// 调用相册
            Intent getImage = new Intent(Intent.ACTION_PICK, null);
            getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
            startActivityForResult(getImage, PHOTOZOOM);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e(TAG, "onActivityResult resultCode = " + resultCode);

        // NONE equals 0, which is Activity.RESULT_CANCELED: a cancelled step ends the chain, and
        // Unity gets an empty name.
        if (resultCode == NONE) {
            finishPick("");
            return;
        }
        // 拍照
        if (requestCode == PHOTOHRAPH) {
            String tmp_file = sTempFilePath + "temp.jpg";
            File picture = new File(tmp_file);
            startPhotoZoom(Uri.fromFile(picture));
        }

        // Gallery and crop results need an Intent; the camera branch has already started the crop
        // by this point.
        if (data == null)
            return;

        // 读取相册缩放图片
        if (requestCode == PHOTOZOOM) {
            startPhotoZoom(data.getData());
        }
        // 处理结果
        if (requestCode == PHOTORESOULT) {

            Bundle extras = data.getExtras();
            // Because the crop asked for return-data, the image arrives as the "data" parcelable;
            // without it Unity gets an empty name.
            if (extras != null && extras.getParcelable("data") != null) {
                Bitmap bitmap = extras.getParcelable("data");
                try {
                    // SaveBitmap reports to Unity and finishes the activity itself.
                    SaveBitmap(bitmap);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else {
                finishPick("");
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the cache path so onRestoreInstanceState can recover it.
        outState.putString("filePath", sTempFilePath);
        Log.d(TAG, "onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved copy is used only when the static has been lost, as after the process is
        // recreated.
        if (TextUtils.isEmpty(sTempFilePath)) {
            sTempFilePath = savedInstanceState.getString("filePath");
            Log.d(TAG,"sTempFilePath has re-get");
        }
        Log.d(TAG, "onRestoreInstanceState");
    }

    /**
     * Requests a 1:1 crop scaled to 300x300 pixels, returned inline as bitmap data with request
     * code PHOTORESOULT.
     */
    public void startPhotoZoom(Uri uri) {
        Log.e(TAG, "startPhotoZoom begin uri = " + uri);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * Writes the bitmap as quality-100 JPEG to a fixed name, so each pick overwrites the last one.
     * If the file cannot be opened, Unity gets an empty name. Flush and close failures are only
     * logged, and the full path is still sent.
     */
    public void SaveBitmap(Bitmap bitmap) throws IOException {

        Log.e(TAG, "SaveBitmap begin");
        FileOutputStream fileout = null;
        String fileName = sTempFilePath + FILE_NAME;
        try {
            File dirFile = new File(sTempFilePath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            fileout = new FileOutputStream(fileName);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            finishPick("");
            return;
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileout);
        try {
            fileout.flush();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fileout.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "SaveBitmap and fileName = " + fileName);
        finishPick(fileName);
    }

    /** Hands Unity the saved file's name, empty when the pick was cancelled or failed. */
    private void finishPick(String fileName) {
        UnityPlayer.UnitySendMessage("GameMain", "ImagePicker_OnPickFinish", fileName);
        BackToGame();
    }

    private void BackToGame() {
        finish();
    }
}
