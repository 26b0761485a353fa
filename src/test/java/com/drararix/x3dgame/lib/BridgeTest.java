/*
 * Checks the Java side of the game bridge. Handlers are registered by flag in
 * PlatformInterfaceManager, and script callbacks are wrapped as JSON for the game. The platform
 * helper answers queries before and after startup, and an HTTP GET body reaches the game with its
 * lines joined.
 */
package com.drararix.x3dgame.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Test
    public void registeredHandlerAnswersItsFlagOnly() {
        PlatformInterfaceManager manager = PlatformInterfaceManager.Instance();
        // The handler gets the packet and its length, so a call with "{}" and 2 yields "{}:2".
        manager.RegistPlatformFunc(3, (packet, length) -> packet + ":" + length);
        assertEquals("{}:2", manager.CallPlatformFunc(3, "{}", 2));
        // A flag with no handler, or one that was unregistered, answers an empty string.
        assertEquals("", manager.CallPlatformFunc(4, "{}", 2));
        manager.UnregistPlatformFunc(3);
        assertEquals("", manager.CallPlatformFunc(3, "{}", 2));

        manager.CallScriptFunc(8, "{\"a\":1}");
        // The data is embedded as a JSON string under "data", with its inner quotes escaped, next
        // to the callback number.
        assertTrue(Game.unity().contains("GameMain.CallScriptFunc {\"callback\":8,\"data\":\"{\\\"a\\\":1}\"}"));
    }

    @Test
    public void queriesAnswerNotInitedUntilTheGameStarts() {
        // After init with nulls, queries give the not-inited message, and getLoginState gives -3.
        PlatformHelper.init(null, null);
        assertEquals("[FATAL ERROR] Platform SDK is not inited yet.", PlatformHelper.getChannelId());
        assertEquals(-3, PlatformHelper.getLoginState(""));

        Game.start();
        assertEquals("gaon_google", PlatformHelper.getChannelId());
    }

    @Test
    public void exitDialogRequestGoesToTheRegisteredScriptCallback() {
        PlatformHelper.SetLuaCallback("showExitDialog", 31);
        PlatformHelper.showExitDialog("bye");
        assertTrue(Game.unity().contains("GameMain.CallScriptFunc {\"callback\":31,\"data\":\"bye\"}"));
    }

    @Test
    public void scriptFunctionCallsCrossTheNativeBridge() {
        Game.start();
        PlatformHelper.callScriptFunc(12, "{\"k\":\"v\"}");
        assertTrue(Game.unity().contains("callScriptFunc 12 {\"k\":\"v\"}"));
    }

    @Test
    public void getRequestSendsTheGameTheJoinedBody() throws Exception {
        MockWebServer server = new MockWebServer();
        // The two-line body comes back as "firstsecond", showing that the line breaks are dropped
        // when the lines are joined.
        server.enqueue(new MockResponse().setBody("first\nsecond\n"));
        server.start();
        DoNetRequest.DoGetRequest(server.url("/news").toString());
        Game.await(() -> Game.unity().contains("GameMain.HttpGetResponse firstsecond"));

        server.shutdown();
        // With the server shut down the request fails. The game still gets a response message, and
        // its payload is empty.
        DoNetRequest.DoGetRequest(server.url("/news").toString());
        Game.await(() -> Game.unity().contains("GameMain.HttpGetResponse "));
    }
}
