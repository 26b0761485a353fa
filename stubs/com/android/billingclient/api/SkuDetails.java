package com.android.billingclient.api;

/**
 * Stand-in for a product offered by the store; the stand-in store has no price list.
 */
public class SkuDetails {

    private final String mSku;

    SkuDetails(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        // Always empty here; the real one gives the store's formatted price.
        return "";
    }
}
