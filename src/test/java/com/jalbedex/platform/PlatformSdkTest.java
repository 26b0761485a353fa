/*
 * Drives the SGKoreaSDK bridge from the running game. The tests cover startup permission handling
 * and user ID creation, the popup notice, login through the agreement dialog and the sign-in
 * screen, sign-out, the exit dialog, and role info upload. Each test starts the game through its
 * field. Tests that need other startup settings call Game.reset and build a new activity. Outcomes
 * are checked through log messages per tag, the messages the game received, SPUtil values and
 * requests captured by MockWebServer.
 */
package com.jalbedex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.drararix.x3dgame.lib.PlatformHelper;
import com.google.firebase.auth.FirebaseUser;
import com.igaworks.liveops.IgawLiveOps;
import com.jalbedex.x3dgame.MainActivity;
import com.minozo.sgkoreasdk.R;
import com.minozo.sgkoreasdk.agreement.AgreementDialog;
import com.minozo.sgkoreasdk.api.SGKoreaSDK;
import com.minozo.sgkoreasdk.login.SGKoreaLoginActivity;
import com.minozo.sgkoreasdk.utils.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import host.Device;
import okhttp3.mockwebserver.MockWebServer;
import testsupport.ConfiguredGame;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class PlatformSdkTest {

    private final MainActivity game = Game.start().get();

    /**
     * Counts the messages under a tag that match the text exactly.
     */
    private static int count(String tag, String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            n += item.msg.equals(message) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void sdkStartHandsAnalyticsTheUserIdItMadeOnce() throws Exception {
        // Startup asks for a permission before the rest of the flow can be answered.
        Game.await(() -> shadowOf(game).getLastRequestedPermission() != null);
        assertTrue(Game.logged("Glink", "initGlobal cafe 83 lounge 429"));
        // After the grant, a user ID is saved in SPUtil and passed on to analytics.
        Device.answerPermissions(game, "grant");
        String id = SPUtil.getInstance().getString("userID");
        assertTrue(Game.logged("IGAWorks", "setUserId " + id));

        // A second grant reuses the saved ID. It is logged twice with the same value, so the ID
        // was made only once.
        Device.answerPermissions(game, "grant");
        assertEquals(id, SPUtil.getInstance().getString("userID"));
        assertEquals(2, count("IGAWorks", "setUserId " + id));
    }

    @Test
    public void popupNoticeShowsWhenLiveOpsHasResources() throws Exception {
        // The reset comes before the flag and the new activity, so the popup check runs on a fresh
        // startup.
        Game.reset();
        IgawLiveOps.setPopupResourceAvailable(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        Game.await(() -> Game.logged("IGAWorks", "LiveOps showPopUp zxz"));
    }

    private AgreementDialog openLogin() throws Exception {
        PlatformHelper.openLogin();
        Game.await(() -> ShadowDialog.getLatestDialog() instanceof AgreementDialog);
        return (AgreementDialog) ShadowDialog.getLatestDialog();
    }

    /** Agrees, then answers Google's sign-in screen; returns the login screen. */
    private ActivityController<SGKoreaLoginActivity> signIn(AgreementDialog agreement, Intent answer, int resultCode) {
        ((CheckBox) agreement.findViewById(R.id.cb_use_agreement)).setChecked(true);
        ((CheckBox) agreement.findViewById(R.id.cb_privacy_agreement)).setChecked(true);
        // With both boxes checked, confirm closes the dialog and starts the login activity.
        agreement.findViewById(R.id.btn_confirm).performClick();
        assertFalse(agreement.isShowing());
        Intent login = shadowOf(game).getNextStartedActivity();
        // Intents without a component are skipped until the explicit login intent is found.
        while (login.getComponent() == null) {
            login = shadowOf(game).getNextStartedActivity();
        }
        // Robolectric does not launch started activities, so the login screen is built from the
        // captured intent.
        ActivityController<SGKoreaLoginActivity> screen = Robolectric.buildActivity(SGKoreaLoginActivity.class, login).setup();
        ShadowActivity.IntentForResult google = shadowOf(screen.get()).getNextStartedActivityForResult();
        // The screen's first for-result request is the sign-in one, and answering it must finish
        // the screen.
        shadowOf(screen.get()).receiveResult(google.intent, resultCode, answer);
        assertTrue(screen.get().isFinishing());
        return screen;
    }

    @Test
    public void loginThroughTheAgreementAndGoogleSendsTheGameItsUid() throws Exception {
        AgreementDialog agreement = openLogin();
        // Confirming without both boxes shows the toast and leaves the dialog open.
        agreement.findViewById(R.id.btn_confirm).performClick();
        assertEquals("약관에 동의해주세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(agreement.isShowing());

        signIn(agreement, new Intent().putExtra("idToken", "token-1").putExtra("email", "one@example.com"), Activity.RESULT_OK);
        FirebaseUser user = SGKoreaSDK.getSDKInstance().getUserData();
        assertEquals("one@example.com", user.getEmail());
        // A successful login sends result 0 with the signed-in user's uid and the ditch name.
        assertTrue(Game.unity().contains("GameMain.LoginResult {\"result\":0,\"open_id\":\"\",\"openkey\":\"\",\"pf\":\"\",\"ditch_name\":\"gaon\",\"uid\":\"" + user.getUid() + "\"}"));
        assertTrue(Game.logged("Glink", "startWidget"));
    }

    @Test
    public void cancelledSignInTellsTheGameItFailed() throws Exception {
        signIn(openLogin(), null, Activity.RESULT_CANCELED);
        assertTrue(Game.logged("sgkoreasdk_log", "登录失败..."));
        // The failed result is the only message the game gets, and it has no uid or ditch name.
        assertEquals("[GameMain.LoginResult {\"result\":-1,\"open_id\":\"\",\"openkey\":\"\",\"pf\":\"\"}]", Game.unity().toString());
    }

    @Test
    public void withTheAgreementOffLoginOpensTheLoginScreen() throws Exception {
        Game.reset();
        // This config turns the agreement off, so openLogin goes straight to the login screen.
        ConfiguredGame.config = "autoLogin=true\nmarket=google\nmarketNum=1\nisOpenNaver=false\nisOpenAgreeMent=false\n";
        Robolectric.buildActivity(ConfiguredGame.class).setup();
        PlatformHelper.openLogin();
        Game.await(() -> Game.logged("sgkoreasdk_log", "调用登录方法..."));
        Intent login = shadowOf(game).getNextStartedActivity();
        // The null check stops the loop if no explicit intent was started.
        while (login != null && login.getComponent() == null) {
            login = shadowOf(game).getNextStartedActivity();
        }
        // filterEquals compares action, data, type, class and categories, which confirms the
        // target is the login activity.
        assertTrue(new Intent(game, SGKoreaLoginActivity.class).filterEquals(login));
    }

    @Test
    public void signedInPlayerIsAnsweredAtOnce() throws Exception {
        // With agreement already stored and a user signed in, openLogin answers with no screen, so
        // the first message is the login result.
        SPUtil.getInstance().putBoolean("isAgree", true);
        FirebaseUser user = Game.signIn("two@example.com");
        PlatformHelper.openLogin();
        Game.await(() -> !Game.unity().isEmpty());
        assertEquals("GameMain.LoginResult {\"result\":0,\"open_id\":\"\",\"openkey\":\"\",\"pf\":\"\",\"ditch_name\":\"gaon\",\"uid\":\"" + user.getUid() + "\"}", Game.unity().get(0));
    }

    @Test
    public void logoutSignsOutOncePerSignIn() {
        // A logout before any sign-in happens first, so the count below covers only the later
        // calls.
        PlatformHelper.logout("");
        Game.signIn("three@example.com");
        PlatformHelper.setUserInfo(1, 1, 0, "role", "1", "server", "nick", 1, "backdownres");
        shadowMainLooper().idle();
        int before = count("sgkoreasdk_log", "退出登录...");
        PlatformHelper.logout("");
        PlatformHelper.logout("");
        // Two logouts after one sign-in log only one sign-out, and afterwards no user remains.
        assertEquals(before + 1, count("sgkoreasdk_log", "退出登录..."));
        assertEquals(null, SGKoreaSDK.getSDKInstance().getFirebaseAuth().getCurrentUser());
    }

    @Test
    public void exitAsksFirstAndConfirmFinishesTheGame() {
        // isSdkExit returning true means the SDK owns the exit dialog.
        assertTrue(PlatformHelper.isSdkExit());
        PlatformHelper.doSdkQuit(null);
        shadowMainLooper().idle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.exit_game_tip), shadowOf(exit).getMessage().toString());
        // The negative button leaves the game running.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowMainLooper().idle();
        assertFalse(game.isFinishing());

        PlatformHelper.doSdkQuit(null);
        shadowMainLooper().idle();
        // The positive button finishes the game activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void roleInfoUploadsThePlayerAndReportsListedLevels() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        Game.setting("user_data_url", server.url("/user_data").toString());
        FirebaseUser user = Game.signIn("four@example.com");
        // The role is created and then upgraded at level 20. This gives one upload and two
        // retention events.
        PlatformHelper.setUserInfo(7, 12, 3, "role", "1", "server", "nick", 20, "create_role");
        PlatformHelper.setUserInfo(7, 12, 3, "role", "1", "server", "nick", 20, "role_upgrade");
        shadowMainLooper().idle();
        // takeRequest waits up to 5 seconds. The body is JSON holding the player's uid and
        // nickname.
        JSONObject member = new JSONObject(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
        assertEquals(user.getUid(), member.getString("uid"));
        assertEquals("nick", member.getString("user_nick"));
        assertTrue(Game.logged("IGAWorks", "retention characterCreate"));
        assertTrue(Game.logged("IGAWorks", "retention NewACT_User_Lv_20"));
        server.shutdown();
    }

    @Test
    public void roleInfoIsNotUploadedWhileNobodyIsSignedIn() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        Game.setting("user_data_url", server.url("/user_data").toString());
        PlatformHelper.setUserInfo(7, 12, 3, "role", "1", "server", "nick", 20, "create_role");
        shadowMainLooper().idle();
        // With nobody signed in, no request arrives within the second, and takeRequest returns
        // null.
        assertEquals(null, server.takeRequest(1, TimeUnit.SECONDS));
        server.shutdown();
    }
}
