package com.drararix.x3dgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalbedex.x3dgame.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import host.Display;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    @Test
    public void splashShowsUntilTheFirstFrameThenFadesAway() {
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).create();
        X3DGamePlayer player = (X3DGamePlayer) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
        View splash = player.getChildAt(player.getChildCount() - 1);
        assertTrue(((ImageView) splash).getDrawable().getIntrinsicWidth() > 0);

        game.start().postCreate(null).resume().visible();
        for (int i = 0; i < 8; i++) {
            shadowMainLooper().idleFor(Duration.ofMillis(100));
            Display.frame();
        }
        shadowMainLooper().idle();
        assertEquals(-1, player.indexOfChild(splash));
    }
}
