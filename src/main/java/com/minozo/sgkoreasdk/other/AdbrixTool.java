/*
 * Forwards game events to the Adbrix and LiveOps SDK calls, using the Activity taken from the SDK
 * singleton as the context for each of them. Constructing an instance registers a deferred-link
 * listener, so deep links received later are opened from that same Activity with a browsable VIEW
 * intent. The other methods are single-call passthroughs and can be called in any order once the
 * instance exists.
 */
package com.minozo.sgkoreasdk.other;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductCategoryModel;
import com.igaworks.commerce.IgawCommerceProductModel;
import com.igaworks.interfaces.DeferredLinkListener;
import com.igaworks.liveops.IgawLiveOps;
import com.igaworks.liveops.livepopup.LiveOpsPopupResourceEventListener;
import com.minozo.sgkoreasdk.api.SGKoreaSDK;
import com.minozo.sgkoreasdk.utils.SDKUtils;

public class AdbrixTool {

    private Activity mActivity;

    public AdbrixTool() {
        // The SDK context must be an Activity or this cast throws ClassCastException before the
        // listener is registered; the same Activity is reused by every method below.
        mActivity = (Activity) SGKoreaSDK.getSDKInstance().getContext();
        IgawCommon.setDeferredLinkListener(mActivity, new DeferredLinkListener() {
            @Override
            public void onReceiveDeeplink(String deepLink) {
                // 設置deep-link實現所需的代碼
                try {
                    SDKUtils.showLog("Facebook Deeplink: " + deepLink);
                    // Any link string is handed to the system as a VIEW intent; if no app can open
                    // it, startActivity throws ActivityNotFoundException, which the catch below
                    // prints instead of crashing.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(deepLink));
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showPopupNoti() {
        String spaceKey = "zxz";
        SDKUtils.showLog("showPopupNoti()");
        // The space key is a fixed literal, so every call asks for the same popup slot, and no
        // listener is passed for it.
        IgawLiveOps.showPopUp(mActivity, spaceKey, null);
    }

    public void submitFirstEvent(String event) {
        IgawAdbrix.firstTimeExperience(event);
    }

    public void submitRetentionEvent(String valueIdentifier) {
        IgawAdbrix.retention(valueIdentifier);
    }

    public void requestPopupRes(LiveOpsPopupResourceEventListener liveOpsPopupResourceEventListener) {
        IgawLiveOps.requestPopupResource(mActivity, liveOpsPopupResourceEventListener);
    }

    public void purchase(String sessionId, String productId, String productName, int amount, String categoryName) {
        // Reports one purchased item: the int amount is widened to a double (5500 becomes 5500.0)
        // and sent with the fixed values 0.0 and 1, Korean won, a one-level category from
        // categoryName and mobile payment as the method.
        IgawAdbrix.purchase(mActivity.getBaseContext(),
                sessionId, IgawCommerceProductModel.create(
                        productId, productName,
                        Double.valueOf(amount),
                        0.0,
                        1,
                        IgawCommerce.Currency.KR_KRW,
                        IgawCommerceProductCategoryModel.create(categoryName), null),
                IgawCommerce.IgawPaymentMethod.MobilePayment);

    }
}
