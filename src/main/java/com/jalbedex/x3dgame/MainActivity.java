/*
 * Starts the game activity and then hands a newly built PlatformSdk, together with this activity,
 * to PlatformHelper.init.
 */
package com.jalbedex.x3dgame;

import android.os.Bundle;

import com.drararix.x3dgame.X3DGameActivity;
import com.drararix.x3dgame.lib.PlatformHelper;
import com.jalbedex.platform.PlatformSdk;

public class MainActivity extends X3DGameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is built only after super.onCreate returns, so it receives an activity that has
        // already been created.
        PlatformSdk platformSdk = new PlatformSdk(this);
        PlatformHelper.init(platformSdk, this);
    }

}
