package com.igaworks.liveops.livepopup;

/**
 * Stand-in for LiveOps' popup resource listener.
 */
public interface LiveOpsPopupResourceEventListener {
    void onReceiveResource(boolean hasResource);
}
