package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.igaworks.liveops.IgawLiveOps;
import com.minozo.sgkoreasdk.api.SGKoreaSDK;
import com.onestore.iap.api.PurchaseClient;
import com.jalbedex.x3dgame.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the game as the launch gate does, once its permissions are granted, and reads what the
 * game's scripts received.
 */
public final class Game {

    /** A fresh game: no SDK instance, no one signed in, no purchase, no popup resources. */
    public static void reset() {
        // Drops the SDK singleton so no state from an earlier test carries over.
        ReflectionHelpers.setStaticField(SGKoreaSDK.class, "instance", null);
        FirebaseAuth.getInstance().signOut();
        BillingClient.setTestPurchase(null);
        PurchaseClient.setTestPurchase(null);
        IgawLiveOps.setPopupResourceAvailable(false);
        // Granted up front, as the gate leaves them, so MainActivity starts without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts a fresh game as the launch gate does, once its permissions are granted. */
    public static ActivityController<MainActivity> start() {
        reset();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Points an app setting, such as a game server's address, elsewhere. */
    public static void setting(String key, String value) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Settings live in the application meta-data; only reads made after this call see the new
        // value.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.metaData.putString(key, value);
    }

    /** Signs the player in with Google and Firebase, as the login screen does, for the SDK. */
    public static FirebaseUser signIn(String email) {
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra("idToken", "token-" + email).putExtra("email", email));
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-" + email, null));
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Handing the user to the SDK is what lets payments and purchase reports count as signed
        // in.
        SGKoreaSDK.getSDKInstance().setUserData(user);
        return user;
    }

    /** Runs the main looper until the condition holds, letting the app's threads work. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 seconds, before the final assert fails.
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
            // Only INFO lines count as script messages; other Unity lines are ignored.
            if (item.type == android.util.Log.INFO) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    /**
     * True when any line under tag contains text anywhere in it.
     */
    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
