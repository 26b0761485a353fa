/*
 * Checks how the game reacts to Naver community events, capture events, deferred links and
 * purchase reports. Each test fires a Glink or IgawCommon event and then reads back toasts, the
 * log tags those libraries write to, and the messages the game's scripts received. Script callback
 * 22 is expected only for the configured comment, article and vote ids, and only after a role has
 * entered the game.
 */
package com.minozo.sgkoreasdk.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;

import com.drararix.x3dgame.lib.PlatformHelper;
import com.igaworks.IgawCommon;
import com.jalbedex.x3dgame.MainActivity;
import com.minozo.sgkoreasdk.R;
import com.minozo.sgkoreasdk.api.SGKoreaSDK;
import com.naver.glink.android.sdk.Glink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import testsupport.ConfiguredGame;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /**
     * The tests match and count this whole string, so any change to its JSON layout makes them
     * fail.
     */
    private static final String CALLBACK_22 = "GameMain.CallScriptFunc {\"callback\":22,\"data\":\"\"}";

    /**
     * Game.start resets the SDK singleton, sign-in, purchases and permissions, so each test starts
     * from a new MainActivity.
     */
    private final MainActivity game = Game.start().get();

    private static void enterGame() {
        Game.signIn("player@example.com");
        // The second test treats this enter_game report as entering the game; idling lets any work
        // it posted run before events arrive.
        PlatformHelper.setUserInfo(1, 1, 0, "role", "1", "server", "nick", 1, "enter_game");
        shadowMainLooper().idle();
    }

    @Test
    public void configuredCommentInGameCallsTheScripts() {
        enterGame();
        Glink.postComment(1001);
        assertEquals(game.getString(R.string.posted_comment_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(Game.unity().contains(CALLBACK_22));
        Glink.postArticle(1002);
        Glink.vote(1003);
        // Comment 1001, article 1002 and vote 1003 each add one callback, making three in total.
        assertEquals(3, Collections.frequency(Game.unity(), CALLBACK_22));
    }

    @Test
    public void otherIdsAndCommentsBeforeEnteringTheGameSendNothing() {
        // Comment 1001 is a configured id but arrives before enterGame, so it must send nothing;
        // ids 1004 and 1005, sent afterwards, are not configured ids.
        Glink.postComment(1001);
        enterGame();
        Glink.postComment(1004);
        Glink.postArticle(1004);
        Glink.vote(1005);
        assertEquals(game.getString(R.string.voted_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(Game.unity().contains(CALLBACK_22));
    }

    /**
     * Returns the text after the prefix on the first matching Glink log line: an empty string when
     * the line is just the prefix, or null when no line matches.
     */
    private static String logged(String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Glink")) {
            if (item.msg.startsWith(prefix)) {
                return item.msg.substring(prefix.length());
            }
        }
        return null;
    }

    @Test
    public void screenshotAndRecordingGoToTheWriters() {
        Glink.clickScreenshot();
        // The path written by the screenshot is read from the log; File.length gives 0 for a
        // missing file, so this also fails when nothing was written.
        assertTrue(new File(logged("startImageWrite ")).length() > 0);
        assertEquals("Screenshot succeeded.", ShadowToast.getTextOfLatestToast());
        Glink.finishRecord("/sdcard/clip.mp4");
        assertEquals("/sdcard/clip.mp4", logged("startVideoWrite "));
    }

    @Test
    public void sdkWindowsOpenTheNaverHome() {
        PlatformHelper.showSDKWindows();
        // An empty string means a bare startHome line was logged, while null would mean there was
        // none.
        assertEquals("", logged("startHome"));
    }

    @Test
    public void withNaverOffTheWidgetOnlyLogs() {
        Game.reset();
        // The same settings but with isOpenNaver=false, so showNaver and the SDK windows should
        // only log and open no Naver screen.
        ConfiguredGame.config = "autoLogin=true\nmarket=google\nmarketNum=1\nisOpenNaver=false\nisOpenAgreeMent=true\n";
        Robolectric.buildActivity(ConfiguredGame.class).setup();
        SGKoreaSDK.getSDKInstance().showNaver();
        PlatformHelper.showSDKWindows();
        assertEquals(null, logged("startWidget"));
        assertEquals(null, logged("startHome"));
        assertTrue(Game.logged("sgkoreasdk_log", "Not open naver..."));
    }

    @Test
    public void deferredLinkOpensItsPage() {
        IgawCommon.deliverDeferredLink("gaon://event/7");
        Intent view = shadowOf(game).getNextStartedActivity();
        // Skips other launches until the ACTION_VIEW intent carrying the deferred link.
        while (!Intent.ACTION_VIEW.equals(view.getAction())) {
            view = shadowOf(game).getNextStartedActivity();
        }
        assertEquals("gaon://event/7", view.getDataString());
    }

    @Test
    public void purchaseIsReportedInWonOnlyWhenSignedIn() {
        SGKoreaSDK sdk = SGKoreaSDK.getSDKInstance();
        // Before sign-in the report must be dropped; after sign-in the 3300 amount is logged as
        // 3300.0 with the KR_KRW currency code.
        sdk.upLoadPurchase("s-1", "tgaon_pay05", "item", 3300, "pay");
        assertFalse(Game.logged("IGAWorks", "purchase"));
        Game.signIn("player@example.com");
        sdk.upLoadPurchase("s-1", "tgaon_pay05", "item", 3300, "pay");
        assertTrue(Game.logged("IGAWorks", "purchase s-1 {tgaon_pay05, item, 3300.0 KR_KRW"));
    }
}
