package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player view; the engine itself is not rebuilt. It takes the
 * lifecycle and input calls the activity makes, reports its first shown frame through
 * CallBackRemoveView, and writes to the log, under the tag "Unity", every message the game's
 * scripts receive: "GameMain.Method text" for UnitySendMessage, "callScriptFunc id packet" for the
 * native script bridge (stubs/jni), which it loads as the engine loads its libraries.
 */
public class UnityPlayer extends FrameLayout {

    private static final String TAG = "Unity";

    static {
        try {
            System.loadLibrary("unity");
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "native script bridge not loaded: " + e.getMessage());
        }
    }

    private boolean mShown = false;

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + " " + message);
    }

    /**
     * Called by the native script bridge with what PlatformHelper.callScriptFunc hands the scripts.
     */
    static void scriptFuncCalled(int callbackId, String jsonPacket) {
        Log.i(TAG, "callScriptFunc " + callbackId + " " + jsonPacket);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mShown) {
            mShown = true;
            // the game's first frame follows the window's first layout
            post(new Runnable() {
                @Override
                public void run() {
                    CallBackRemoveView();
                }
            });
        }
    }

    public void CallBackRemoveView() {
        Log.d(TAG, "first frame shown");
    }

    public void start() {
        Log.d(TAG, "start");
    }

    public void resume() {
        Log.d(TAG, "resume");
    }

    public void pause() {
        Log.d(TAG, "pause");
    }

    public void quit() {
        Log.d(TAG, "quit");
    }

    public void lowMemory() {
        Log.d(TAG, "lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.d(TAG, "configurationChanged " + newConfig);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "windowFocusChanged " + hasFocus);
    }

    public boolean injectEvent(InputEvent event) {
        Log.d(TAG, "injectEvent " + event);
        return true;
    }
}
