package com.onestore.iap.api;

/**
 * Stand-in for ONE store's result codes.
 */
public enum IapResult {
    RESULT_USER_CANCELED("결제가 취소되었습니다"),
    RESULT_ITEM_NOT_OWNED("소유하지 않은 상품입니다"),
    RESULT_NEED_LOGIN("로그인이 필요합니다");

    private final String mDescription;

    IapResult(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }
}
