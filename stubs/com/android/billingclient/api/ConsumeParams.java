package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's consume request.
 */
public class ConsumeParams {

    private String mPurchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return mPurchaseToken;
    }

    public static class Builder {
        private final ConsumeParams mParams = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            mParams.mPurchaseToken = purchaseToken;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            // Drops the payload, which the real builder keeps.
            return this;
        }

        public ConsumeParams build() {
            return mParams;
        }
    }
}
