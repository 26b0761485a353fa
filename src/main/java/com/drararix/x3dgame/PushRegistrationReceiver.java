/*
 * Broadcast receiver whose onReceive returns without acting on any intent it receives.
 */
package com.drararix.x3dgame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushRegistrationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
