/*
 * Keeps one test purchase in a static field that every client shares; queries and purchase flows
 * read it under the class lock, and a consume whose purchase ID matches it clears it.
 */
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for ONE store's in-app purchase client; the store is not rebuilt. Billing is always
 * supported and the user always signed in. It answers unpaid: a purchase flow ends cancelled and
 * no purchase is owned, unless a test's own call sets a purchase, which the next purchase flow
 * for its product returns and which stays owned until it is consumed.
 */
public class PurchaseClient {

    private static final String TAG = "PurchaseClient";

    private static PurchaseData sPurchase;

    /**
     * For tests only.
     */
    public static synchronized void setTestPurchase(PurchaseData purchase) {
        sPurchase = purchase;
    }

    private static synchronized PurchaseData owned() {
        return sPurchase;
    }

    public PurchaseClient(Context context, String publicKey) {
    }

    /**
     * Calls back at once on the caller's thread, where the real client first binds to the store
     * service.
     */
    public void connect(ServiceConnectionListener listener) {
        listener.onConnected();
    }

    public void terminate() {
        Log.i(TAG, "terminate");
    }

    public void isBillingSupportedAsync(int apiVersion, BillingSupportedListener listener) {
        listener.onSuccess();
    }

    public void queryPurchasesAsync(int apiVersion, String productType, QueryPurchaseListener listener) {
        PurchaseData purchase = owned();
        List<PurchaseData> list = purchase == null ? Collections.<PurchaseData>emptyList() : Collections.singletonList(purchase);
        listener.onSuccess(list, productType);
    }

    public boolean launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId, String productName,
                                           String productType, String developerPayload, String gameUserId, boolean promotionApplicable,
                                           PurchaseFlowListener listener) {
        PurchaseData purchase = owned();
        // A test purchase for another product counts as none, so that flow is cancelled.
        if (purchase != null && !productId.equals(purchase.getProductId())) {
            purchase = null;
        }
        Log.i(TAG, "buy " + productId + (purchase == null ? " : unpaid, cancelled" : " : " + purchase));
        if (purchase == null) {
            listener.onError(IapResult.RESULT_USER_CANCELED);
        } else {
            listener.onSuccess(purchase);
        }
        return true;
    }

    public void consumeAsync(int apiVersion, PurchaseData purchaseData, ConsumeListener listener) {
        boolean owned;
        synchronized (PurchaseClient.class) {
            owned = sPurchase != null && sPurchase.getPurchaseId().equals(purchaseData.getPurchaseId());
            if (owned) {
                sPurchase = null;
            }
        }
        Log.i(TAG, "consume " + purchaseData.getPurchaseId() + " : " + owned);
        if (owned) {
            listener.onSuccess(purchaseData);
        } else {
            listener.onError(IapResult.RESULT_ITEM_NOT_OWNED);
        }
    }

    public boolean launchLoginFlowAsync(int apiVersion, Activity activity, int requestCode, LoginFlowListener listener) {
        listener.onSuccess();
        return true;
    }

    /**
     * The stand-in opens no store screen, so no store result comes back.
     */
    public boolean handlePurchaseData(Intent data) {
        return false;
    }

    public boolean handleLoginData(Intent data) {
        return false;
    }

    public static void launchUpdateOrInstallFlow(Activity activity) {
        Log.i(TAG, "update or install ONE store");
    }

    public interface ErrorListener {
        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener extends ErrorListener {
        void onSuccess();

        void onError(IapResult result);
    }

    public interface QueryProductsListener extends ErrorListener {
        void onSuccess(List<ProductDetail> productDetails);

        void onError(IapResult result);
    }

    public interface PurchaseFlowListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);
    }

    public interface QueryPurchaseListener extends ErrorListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);

        void onError(IapResult result);
    }

    public interface ConsumeListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);
    }

    public interface LoginFlowListener extends ErrorListener {
        void onSuccess();

        void onError(IapResult result);
    }
}
