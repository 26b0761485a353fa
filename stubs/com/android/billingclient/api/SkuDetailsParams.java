package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's product query.
 */
public class SkuDetailsParams {

    private List<String> mSkus;

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getSkusList() {
        return mSkus;
    }

    public static class Builder {
        private final SkuDetailsParams mParams = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            mParams.mSkus = skus;
            return this;
        }

        public Builder setType(String type) {
            // Ignores the type, which the real builder keeps.
            return this;
        }

        public SkuDetailsParams build() {
            return mParams;
        }
    }
}
