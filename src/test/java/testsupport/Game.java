package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;

import com.google.firebase.auth.FirebaseAuth;
import com.jalbedex.x3dgame.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the game as the launch gate does, once its permissions are granted, and reads what the
 * game's scripts received.
 */
public final class Game {

    public static ActivityController<MainActivity> start() {
        FirebaseAuth.getInstance().signOut();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper until the condition holds, letting the app's threads work. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowMainLooper().idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** What the game's scripts received, as the Unity stand-in logs it: "GameMain.Method text". */
    public static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.type == android.util.Log.INFO) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
