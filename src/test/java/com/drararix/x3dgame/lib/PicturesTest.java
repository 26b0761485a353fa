/*
 * Covers image picking in three parts: the ImagePicker activity's camera and gallery flows, each
 * followed by a crop step; the ImagePickerHelper calls made on the running game activity; and JPEG
 * resizing. Each flow is driven by answering, with receiveResult, the intents the activity started
 * for a result. The outcome is read from the last message the game received. The
 * ImagePicker_OnPickFinish payload names the saved file, or is empty on cancel or failure.
 */
package com.drararix.x3dgame.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalbedex.x3dgame.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import host.Device;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    /**
     * The game is started for each test instance, and the ImagePickerHelper calls act on it.
     */
    private final MainActivity game = Game.start().get();

    /**
     * Writes a blank bitmap of the given size as a quality-90 JPEG, so the size can be checked
     * after decoding.
     */
    private static File image(String path, int width, int height) throws Exception {
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The next screen of another app that the activity opened for a result. */
    private static ShadowActivity.IntentForResult opened(Activity activity) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        // Skips intents with an explicit component and permission requests, so the first implicit
        // action aimed at another app is returned.
        while (next.intent.getComponent() != null || next.intent.getAction().endsWith("REQUEST_PERMISSIONS")) {
            next = shadowOf(activity).getNextStartedActivityForResult();
        }
        return next;
    }

    private static String lastPick() {
        List<String> messages = Game.unity();
        String last = messages.isEmpty() ? null : messages.get(messages.size() - 1);
        // "GameMain.ImagePicker_OnPickFinish " is 9 + 24 + 1 = 34 characters, so substring(34) is
        // the payload. The result is null when the last message is not a pick result.
        return last != null && last.startsWith("GameMain.ImagePicker_OnPickFinish ") ? last.substring(34) : null;
    }

    @Test
    public void photoIsTakenCroppedSavedAndHandedToTheGame() throws Exception {
        // The "takePhoto" type makes the picker open the camera first.
        Activity picker = Robolectric.buildActivity(ImagePicker.class, new Intent().putExtra("type", "takePhoto")).setup().get();
        ShadowActivity.IntentForResult camera = opened(picker);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(Unity3DHelper.getSdcardCachePath() + "temp.jpg", output.getPath());
        // A 400x300 JPEG is written at the requested output path before OK is answered, so the
        // picker finds an image there.
        image(output.getPath(), 400, 300);
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = opened(picker);
        assertEquals(output, crop.intent.getData());
        // The crop is asked for a 300-pixel output width.
        assertEquals(300, crop.intent.getIntExtra("outputX", 0));
        // The crop answers with its bitmap under "data", and the picker saves it as
        // imagePicker.jpg.
        shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));

        String saved = Unity3DHelper.getSdcardCachePath() + "imagePicker.jpg";
        assertEquals(saved, lastPick());
        assertEquals(300, BitmapFactory.decodeFile(saved).getWidth());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void galleryPickIsCroppedAndCancelEndsWithAnEmptyName() throws Exception {
        // The "album" type opens a gallery pick instead of the camera.
        Activity picker = Robolectric.buildActivity(ImagePicker.class, new Intent().putExtra("type", "album")).setup().get();
        ShadowActivity.IntentForResult gallery = opened(picker);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri picked = Uri.fromFile(image(Unity3DHelper.getSdcardCachePath() + "picked.jpg", 200, 200));
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult crop = opened(picker);
        assertEquals(picked, crop.intent.getData());
        // Cancelling the crop still ends the picker, and the game gets an empty name.
        shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", lastPick());
        assertTrue(picker.isFinishing());
    }

    /** A picker whose crop step answers OK with the given result. */
    private static Activity cropped(Intent result) {
        Activity picker = Robolectric.buildActivity(ImagePicker.class, new Intent().putExtra("type", "album")).setup().get();
        ShadowActivity.IntentForResult gallery = opened(picker);
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///none.jpg")));
        shadowOf(picker).receiveResult(opened(picker).intent, Activity.RESULT_OK, result);
        return picker;
    }

    @Test
    public void cropWithoutAnImageOrAFileToSaveToEndsWithAnEmptyName() {
        // A crop result with no "data" bitmap gives an empty name.
        assertTrue(cropped(new Intent().putExtra("outputX", 300)).isFinishing());
        assertEquals("", lastPick());

        // With a directory at the save path, writing the file fails, so even a valid bitmap yields
        // an empty name.
        assertTrue(new File(Unity3DHelper.getSdcardCachePath() + ImagePicker.FILE_NAME).mkdirs());
        assertTrue(cropped(new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888))).isFinishing());
        assertEquals("", lastPick());
    }

    @Test
    public void photoLibraryPickIsSavedUnderItsTimeAndNamed() throws Exception {
        assertTrue(ImagePickerHelper.openPhotoLibrary());
        // The intent only appears after the main looper runs the work that openPhotoLibrary
        // queued.
        shadowMainLooper().idle();
        ShadowActivity.IntentForResult library = opened(game);
        assertEquals(ImagePickerHelper.INTENT_GET_PHOTO, library.requestCode);
        Uri picked = Uri.fromFile(image(Unity3DHelper.getSdcardCachePath() + "library.jpg", 64, 48));
        shadowOf(game).receiveResult(library.intent, Activity.RESULT_OK, new Intent().setData(picked));

        String name = lastPick();
        // The library pick is saved under imagepicker_ followed by digits, and the copy keeps the
        // picked width of 64.
        assertTrue(name, name.matches("imagepicker_\\d+\\.jpg"));
        assertEquals(64, BitmapFactory.decodeFile(Unity3DHelper.getSdcardCachePath() + name).getWidth());
    }

    @Test
    public void cameraNeedsACameraAndACancelSendsAnEmptyName() throws Exception {
        // Before Device.install there is no camera, so openCamera returns false.
        assertFalse(ImagePickerHelper.openCamera());

        Device.install();
        assertTrue(ImagePickerHelper.openCamera());
        shadowMainLooper().idle();
        ShadowActivity.IntentForResult camera = opened(game);
        assertEquals(ImagePickerHelper.INTENT_TAKE_PICTURE, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        image(output.getPath(), 64, 48);
        shadowOf(game).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // After an OK answer, the name sent to the game is the file name of the camera's output
        // path.
        assertEquals(new File(output.getPath()).getName(), lastPick());

        assertTrue(ImagePickerHelper.openCamera());
        shadowMainLooper().idle();
        // A cancelled capture sends an empty name.
        shadowOf(game).receiveResult(opened(game).intent, Activity.RESULT_CANCELED, null);
        assertEquals("", lastPick());
    }

    @Test
    public void resizeCropsToTheTargetAspectAndLeavesSmallImages() throws Exception {
        String dir = Unity3DHelper.getSdcardCachePath();
        // A 400x300 image resized to 100x100 comes out exactly 100x100, cropped to the square
        // aspect rather than stretched.
        assertTrue(ImagePickerHelper.resizeJpegImage(image(dir + "wide.jpg", 400, 300).getPath(), dir + "out.jpg", 100, 100, 80));
        Bitmap out = BitmapFactory.decodeFile(dir + "out.jpg");
        assertEquals(100, out.getWidth());
        assertEquals(100, out.getHeight());

        // A 50x40 image smaller than the target keeps its size, so its height stays 40.
        assertTrue(ImagePickerHelper.resizeJpegImage(image(dir + "small.jpg", 50, 40).getPath(), dir + "out.jpg", 100, 100, 80));
        assertEquals(40, BitmapFactory.decodeFile(dir + "out.jpg").getHeight());
        // The same 400x300 image fitted to 300x100 comes out 300 wide.
        assertTrue(ImagePickerHelper.resizeJpegImage(dir + "wide.jpg", dir + "out.jpg", 300, 100, 80));
        assertEquals(300, BitmapFactory.decodeFile(dir + "out.jpg").getWidth());
        // A missing source file makes the resize return false.
        assertFalse(ImagePickerHelper.resizeJpegImage(dir + "missing.jpg", dir + "out.jpg", 100, 100, 80));
    }
}
