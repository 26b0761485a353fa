package com.igaworks.liveops;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.igaworks.liveops.livepopup.LiveOpsPopupResourceEventListener;

/**
 * Stand-in for IGAWorks LiveOps; the service is not rebuilt. It logs each call and tells a
 * listener whether popup resources exist: none, unless setPopupResourceAvailable says so.
 */
public class IgawLiveOps {

    private static final String TAG = "IGAWorks";

    private static boolean sPopupResourceAvailable = false;

    public static void setPopupResourceAvailable(boolean available) {
        sPopupResourceAvailable = available;
    }

    public static void initialize(Context context) {
        Log.i(TAG, "LiveOps initialize");
    }

    public static void resume(Context context) {
        Log.i(TAG, "LiveOps resume");
    }

    public static void onNewIntent(Context context, Intent intent) {
        Log.i(TAG, "LiveOps onNewIntent " + intent);
    }

    public static void requestPopupResource(Context context, LiveOpsPopupResourceEventListener listener) {
        listener.onReceiveResource(sPopupResourceAvailable);
    }

    public static void showPopUp(Activity activity, String spaceKey, Object listener) {
        Log.i(TAG, "LiveOps showPopUp " + spaceKey);
    }
}
