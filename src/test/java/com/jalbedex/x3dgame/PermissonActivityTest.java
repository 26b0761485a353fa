/*
 * Drives the launch permission gate through each answer to its runtime request, using
 * Device.answerPermissions and then reading back the latest AlertDialog. A grant finishes the gate
 * and starts MainActivity. A plain denial shows an explanation whose confirm button asks again. A
 * permanent denial names the permissions and opens the app's settings page, and returning from
 * there asks again.
 */
package com.jalbedex.x3dgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.chaplin.zxz.google.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class PermissonActivityTest {

    /**
     * JUnit creates a new test instance for each test, so every test gets a fresh gate built
     * through setup(), which has already made its first permission request.
     */
    private final PermissonActivity gate = Robolectric.buildActivity(PermissonActivity.class).setup().get();

    private AlertDialog answer(String answer) {
        Device.answerPermissions(gate, answer);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs whatever the click posted, so the next request or started
        // activity can be seen before the test asserts.
        shadowMainLooper().idle();
    }

    @Test
    public void grantedGateStartsTheGame() {
        answer("grant");
        assertTrue(gate.isFinishing());
        Intent next = shadowOf(gate).getNextStartedActivity();
        // Skips started intents that carry no component, so the assertion checks the first
        // explicit activity launch.
        while (next.getComponent() == null) {
            next = shadowOf(gate).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void grantedAtLaunchGoesStraightOn() {
        // With both permissions granted before the gate is built, it has nothing to ask for and is
        // already finishing once setup returns.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(Robolectric.buildActivity(PermissonActivity.class).setup().get().isFinishing());
    }

    @Test
    public void deniedShowsTheTipWhoseConfirmAsksAgain() {
        ShadowActivity.PermissionsRequest first = shadowOf(gate).getLastRequestedPermission();
        AlertDialog tip = answer("deny");
        assertEquals(gate.getString(R.string.about_permission), shadowOf(tip).getMessage().toString());
        click(tip, DialogInterface.BUTTON_POSITIVE);
        // assertNotSame compares identity, so confirming the tip has to record a new permission
        // request rather than leave the first one in place.
        assertNotSame(first, shadowOf(gate).getLastRequestedPermission());
    }

    @Test
    public void deniedForGoodNamesThePermissionsAndSendsToSettings() {
        AlertDialog settings = answer("never");
        // The expected list joins the two permission names with an ideographic comma, storage name
        // first, and is passed as the format argument of permission_ban_tip.
        String names = gate.getString(R.string.read_phone_storage) + "、" + gate.getString(R.string.get_phone_state);
        assertEquals(gate.getString(R.string.permission_ban_tip, names), shadowOf(settings).getMessage().toString());
        ShadowActivity.PermissionsRequest first = shadowOf(gate).getLastRequestedPermission();

        click(settings, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult opened = shadowOf(gate).getNextStartedActivityForResult();
        // Skips other launches until the application details settings intent, whose data must name
        // this package.
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(opened.intent.getAction())) {
            opened = shadowOf(gate).getNextStartedActivityForResult();
        }
        assertEquals("package:" + gate.getPackageName(), opened.intent.getDataString());
        // Coming back from settings, even with RESULT_CANCELED, has to lead to a new permission
        // request.
        shadowOf(gate).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertNotSame(first, shadowOf(gate).getLastRequestedPermission());
    }

    @Test
    public void cancellingTheSettingsDialogFinishesTheGate() {
        // The negative button of the settings dialog gives up and finishes the gate.
        click(answer("never"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(gate.isFinishing());
    }
}
