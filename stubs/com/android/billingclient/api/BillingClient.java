package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play Billing; the store is not rebuilt. It answers unpaid: a buy flow ends
 * cancelled and no purchase is owned, unless a test's own call sets a purchase, which the next buy
 * flow for its product returns and which stays owned until it is consumed.
 */
public class BillingClient {

    private static final String TAG = "BillingClient";

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static Purchase sPurchase;

    /**
     * For tests only.
     */
    public static synchronized void setTestPurchase(Purchase purchase) {
        sPurchase = purchase;
    }

    private static synchronized Purchase owned() {
        return sPurchase;
    }

    private final PurchasesUpdatedListener mListener;
    private boolean mReady = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        // The listener is called at once, before this returns; the real client answers later, once
        // the Play service is bound.
        mReady = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return mReady;
    }

    public void endConnection() {
        mReady = false;
    }

    /**
     * The stand-in store has no catalogue: every asked product is offered, without a price.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<SkuDetails>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails().getSku();
        Purchase purchase = owned();
        if (purchase != null && !sku.equals(purchase.getSku())) {
            purchase = null;
        }
        Log.i(TAG, "buy " + sku + (purchase == null ? " : unpaid, cancelled" : " : " + purchase));
        if (purchase == null) {
            // The listener is called before launchBillingFlow returns; the real client answers
            // after the user leaves the store screen.
            mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "unpaid"), null);
        } else {
            mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        Purchase purchase = owned();
        List<Purchase> list = purchase == null ? Collections.<Purchase>emptyList() : Collections.singletonList(purchase);
        return new Purchase.PurchasesResult(BillingResponseCode.OK, list);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            if (sPurchase != null && sPurchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                sPurchase = null;
                code = BillingResponseCode.OK;
            }
        }
        Log.i(TAG, "consume " + params.getPurchaseToken() + " : " + code);
        listener.onConsumeResponse(new BillingResult(code, ""), params.getPurchaseToken());
    }
}
