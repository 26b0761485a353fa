/*
 * Wires the game activity into the lib helpers. onCreate gives four helpers this activity as their
 * context, and each later callback is passed to PlatformHelper's static hook of the same kind.
 * Each forwarding call follows super except in onDestroy, where PlatformHelper hears of the
 * teardown before the superclass runs. Camera and gallery results reach ImagePickerHelper first
 * and then, like every other result, PlatformHelper.
 */
package com.drararix.x3dgame;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.drararix.x3dgame.lib.DoNetRequest;
import com.drararix.x3dgame.lib.ImagePickerHelper;
import com.drararix.x3dgame.lib.PlatformHelper;
import com.drararix.x3dgame.lib.SoundRecorderHelper;
import com.drararix.x3dgame.lib.Unity3DHelper;

/**
 * The game activity: hands the lib helpers their context and forwards every lifecycle, intent,
 * configuration, focus, permission, saved-state and activity result to PlatformHelper. Picture
 * results also go to ImagePickerHelper.
 */
public class X3DGameActivity extends GameBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unity3DHelper.getSdcardCachePath uses the context saved here, so nothing may call it
        // before this onCreate has run.
        Unity3DHelper.init(this);
        ImagePickerHelper.init(this);
        SoundRecorderHelper.init(this);
        DoNetRequest.init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PlatformHelper.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PlatformHelper.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlatformHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlatformHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlatformHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        // PlatformHelper is told before super.onDestroy, while the activity is still whole; the
        // other hooks run after super.
        PlatformHelper.onDestory();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PlatformHelper.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PlatformHelper.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        PlatformHelper.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PlatformHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super, so PlatformHelper writes into the same bundle the superclass has
        // already filled.
        PlatformHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes go to ImagePickerHelper; PlatformHelper still receives them
        // on the next line.
        if (requestCode == ImagePickerHelper.INTENT_TAKE_PICTURE || requestCode == ImagePickerHelper.INTENT_GET_PHOTO) {
            ImagePickerHelper.onPickFinish(requestCode, resultCode, data);
        }
        PlatformHelper.onActivityResult(requestCode, resultCode, data);
    }
}
