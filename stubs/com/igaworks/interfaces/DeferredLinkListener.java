package com.igaworks.interfaces;

/**
 * Stand-in for IGAWorks' deferred-link listener.
 */
public interface DeferredLinkListener {
    void onReceiveDeeplink(String deepLink);
}
