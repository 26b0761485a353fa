/*
 * Hosts the Unity-based game view, covering it with a splash image from the app assets until the
 * player fades it out. It forwards lifecycle, configuration, focus, memory and input events to
 * that player. onCreate must run first, since every other callback uses the player it creates.
 */
package com.drararix.x3dgame;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class GameBaseActivity extends Activity {
    protected X3DGamePlayer mUnityPlayer;
    private ImageView imageView;
    private Bitmap bitmap;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, so it comes ahead of
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        imageView = new ImageView(this);
        try {
            // If the asset can't be opened, the exception is only logged and the splash view is
            // still added, with no image and no white background.
            InputStream is = getAssets().open("bin/Data/splash.png");
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            imageView.setImageBitmap(bitmap);
            imageView.setBackgroundColor(Color.WHITE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mUnityPlayer = new X3DGamePlayer(this);
        mUnityPlayer.setSplash(imageView);
        // An alpha from 1 to 1 keeps the splash fully opaque, and fill-after holds that state; the
        // fade-out itself is started later by the player.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 1f);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(500);
        imageView.startAnimation(alphaAnimation);
        mUnityPlayer.addView(imageView);
        // Keeps the splash drawn above every other child of the player.
        mUnityPlayer.bringChildToFront(imageView);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return this one rather than the
        // launch intent.
        this.setIntent(intent);
    }

    protected void onDestroy() {
        super.onDestroy();
        mUnityPlayer.quit();
    }

    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    protected void onStart() {
        super.onStart();
        mUnityPlayer.start();
        Log.d("gamebase", "onStart()");
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level reaches the player; other trim levels go to the
        // superclass alone.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Multiple-key events go straight to the player. Down and up events go through normal
        // dispatch, where onKeyDown and onKeyUp below inject them if no view has consumed them
        // first.
        return event.getAction() == KeyEvent.ACTION_MULTIPLE ? mUnityPlayer.injectEvent(event) : super.dispatchKeyEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }
}
