/*
 * Runs the game's main activity under Robolectric and checks three things. The splash image sits
 * on top of the player until frames arrive and is then removed. Activity lifecycle callbacks reach
 * the SDK in order and also reach the player. Key and touch events are injected into the player.
 * Results are read back from the log buffer: messages under the SDK's tag, the platform helper's
 * class-name tag and the player's tag are compared with what each test drove.
 */
package com.drararix.x3dgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalbedex.x3dgame.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Display;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    @Test
    public void splashShowsUntilTheFirstFrameThenFadesAway() {
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).create();
        // The player is the first child of the content view. Before start, the splash is its last
        // and topmost child.
        X3DGamePlayer player = (X3DGamePlayer) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
        View splash = player.getChildAt(player.getChildCount() - 1);
        // A positive intrinsic width shows that the splash holds a real image.
        assertTrue(((ImageView) splash).getDrawable().getIntrinsicWidth() > 0);

        game.start().postCreate(null).resume().visible();
        // Eight 100 ms steps, each followed by a display frame, move the clock 800 ms while frames
        // keep arriving.
        for (int i = 0; i < 8; i++) {
            shadowMainLooper().idleFor(Duration.ofMillis(100));
            Display.frame();
        }
        // The final idle runs whatever is still queued, so the splash removal has happened before
        // the check.
        shadowMainLooper().idle();
        assertEquals(-1, player.indexOfChild(splash));
    }

    /**
     * Returns the message texts for one tag, in the order they were logged.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void lifecycleReachesThePlayerAndTheSdk() {
        ActivityController<MainActivity> game = Game.start();
        // Each controller call drives the matching callback. The configuration change reuses a
        // copy of the current configuration.
        game.pause().stop().restart().resume()
                .newIntent(new Intent("again"))
                .configurationChange(new Configuration(game.get().getResources().getConfiguration()))
                .saveInstanceState(new Bundle())
                .windowFocusChanged(false);
        shadowOf(game.get()).callOnActivityResult(5, 0, null);
        game.get().onRequestPermissionsResult(5, new String[0], new int[0]);
        game.get().onTrimMemory(15);
        game.destroy();

        List<String> expected = Arrays.asList("onPause()", "onStop()", "onRestart()", "onStart()", "onResume()", "onNewIntent()",
                "onConfigurationChanged()", "onSaveInstanceState()", "onActivityResult()", "onRequestPermissionsResult()",
                "onDestroy()");
        List<String> sdk = logs("sgkoreasdk_log");
        // Startup already logged an onResume. Keeping only the messages after the first one leaves
        // the steps driven here; if the message were absent, indexOf gives -1 and the slice starts
        // at 0.
        List<String> steps = new ArrayList<>(sdk.subList(sdk.indexOf("onResume()") + 1, sdk.size()));
        // retainAll drops unrelated SDK messages but keeps their order, so the next assert checks
        // order as well as presence.
        steps.retainAll(expected);
        assertEquals(expected, steps);
        // Focus and trim-memory are missing from the expected list. They are checked here through
        // the platform helper's log and as "lowMemory" in the player log.
        assertTrue(logs("com.drararix.x3dgame.lib.PlatformHelper").contains("onWindowFocusChanged"));
        List<String> player = logs("Unity");
        // The player log is checked for presence only, not order.
        for (String step : new String[] {"pause", "resume", "windowFocusChanged false", "lowMemory", "quit"}) {
            assertTrue(step, player.contains(step));
        }
    }

    @Test
    public void keysAndTouchGoToThePlayer() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        long now = SystemClock.uptimeMillis();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // This is the characters constructor, so it gives a text key event on top of the
        // ACTION_DOWN key. Both must count as injected key events.
        game.dispatchKeyEvent(new KeyEvent(now, "text", 0, 0));
        // The obtain arguments are down time, event time, action, x, y and meta state.
        game.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        game.onGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_SCROLL, 1, 1, 0));

        int keys = 0;
        int motions = 0;
        for (String message : logs("Unity")) {
            keys += message.startsWith("injectEvent KeyEvent") ? 1 : 0;
            motions += message.startsWith("injectEvent MotionEvent") ? 1 : 0;
        }
        // Two of each shows that both dispatch paths and both motion entry points reach the
        // player.
        assertEquals(2, keys);
        assertEquals(2, motions);
    }
}
