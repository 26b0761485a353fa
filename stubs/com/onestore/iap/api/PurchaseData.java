/*
 * Parses the purchase JSON once; each getter reads one field, or an empty string when it is
 * absent.
 */
package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a ONE store purchase: the signed purchase data and its signature.
 */
public class PurchaseData {

    private final String mPurchaseData;
    private final String mSignature;
    private final JSONObject mJson;

    public PurchaseData(String purchaseData, String signature) throws JSONException {
        mPurchaseData = purchaseData;
        mSignature = signature;
        mJson = new JSONObject(purchaseData);
    }

    public String getPurchaseData() {
        return mPurchaseData;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getOrderId() {
        return mJson.optString("orderId");
    }

    public String getProductId() {
        return mJson.optString("productId");
    }

    public String getPurchaseId() {
        return mJson.optString("purchaseId");
    }

    public String getDeveloperPayload() {
        return mJson.optString("developerPayload");
    }

    @Override
    public String toString() {
        return mPurchaseData;
    }
}
