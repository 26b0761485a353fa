package com.onestore.iap.api;

/**
 * Stand-in for ONE store's result codes.
 */
public enum IapResult {
    RESULT_USER_CANCELED,
    RESULT_ITEM_NOT_OWNED,
    RESULT_NEED_LOGIN;

    public String getDescription() {
        return name();
    }
}
