package com.igaworks;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.igaworks.interfaces.DeferredLinkListener;

/**
 * Stand-in for IGAWorks' common tracking; the analytics service is not rebuilt. It logs each call
 * and keeps the deferred-link listener, to which deliverDeferredLink hands a link as the service
 * would after an install from it.
 */
public class IgawCommon {

    static final String TAG = "IGAWorks";

    private static DeferredLinkListener sDeferredLinkListener;

    public static void setUserId(Context context, String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    public static void setDeferredLinkListener(Context context, DeferredLinkListener listener) {
        sDeferredLinkListener = listener;
    }

    public static void protectSessionTracking(Activity activity) {
        Log.i(TAG, "protectSessionTracking");
    }

    public static void deliverDeferredLink(String deepLink) {
        Log.i(TAG, "deferred link " + deepLink);
        if (sDeferredLinkListener != null) {
            sDeferredLinkListener.onReceiveDeeplink(deepLink);
        }
    }
}
