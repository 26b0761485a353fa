/*
 * Checks two views on a plain activity. DialogView's waiting dialog shows with an animation on its
 * image until cancelDialog dismisses it. SplashView's display bitmap is 1920 by 1080 once its
 * queued work has run.
 */
package com.drararix.x3dgame.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Dialog;

import com.chaplin.zxz.google.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * A new activity, taken through setup, is made for each test instance.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void waitingDialogShowsItsTurningImageUntilCancelled() {
        DialogView waiting = new DialogView(activity);
        waiting.showWaitingDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.x3dgame_waiting_img).getAnimation());

        waiting.cancelDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void splashViewScalesItsImageToFullHd() {
        SplashView splash = new SplashView(activity);
        activity.setContentView(splash);
        // Idling runs the work queued after setContentView before the display size is read.
        shadowMainLooper().idle();
        assertEquals(1920, splash.display.getWidth());
        assertEquals(1080, splash.display.getHeight());
    }
}
