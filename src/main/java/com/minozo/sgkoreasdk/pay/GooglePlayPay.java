/*
 * Runs Google Play in-app purchases and reports each consumed one to a payment server. The
 * constructor connects the BillingClient and, once setup succeeds, consumes any purchases still
 * owned. pay stores the order fields, looks up the SKU and launches the billing flow.
 * purchasesUpdatedListener then passes each result to consumeAsyncPurchase, which checks the
 * signature, builds a signed JSON body and consumes the purchase, and consumeResponseListener adds
 * the token and posts the body with OkHttp. The order fields, jsonObject and googleOrderId are
 * shared instance state, so a second pay before the first ends overwrites them; isPayComplete on
 * the SDK singleton is cleared by pay.
 */
package com.minozo.sgkoreasdk.pay;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.minozo.sgkoreasdk.api.SGKoreaSDK;
import com.minozo.sgkoreasdk.utils.AppSecurity;
import com.minozo.sgkoreasdk.utils.SDKUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayPay {

    /**
     * Only OK with a non-null list leads to consumption; a cancel or any other code just sets
     * isPayComplete without calling payFail.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && list != null) {
                for (Purchase purchase : list) {
                    // Each purchase in the list is consumed separately, but all of them read the
                    // same stored order fields.
                    consumeAsyncPurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                SDKUtils.showLog("user cancel...");
                SGKoreaSDK.getSDKInstance().isPayComplete = true;
            } else {
                // Handle any other error codes.
                SDKUtils.showLog("pay fail..." + billingResult.getDebugMessage());
                SGKoreaSDK.getSDKInstance().isPayComplete = true;
            }
        }
    };

    private Activity mActivity;
    private BillingClient mBillingClient;

    private String mOrderId;         // CP订单ID
    private String mProductId;       // 商品ID
    private String mProductName;     // 商品名称
    /**
     * A float, so it prints with a decimal point: 1100 becomes "1100.0" both in the signed string
     * and, through String.valueOf, in the JSON money field, which keeps the two identical.
     */
    private float mPrice;            // 商品价格
    private String mProductType;     // 商品类型
    private int mAmount;             // 商品数量

    /**
     * Created by consumeAsyncPurchase only while the user is logged in; consumeResponseListener
     * then adds the token fields to this same object.
     */
    private JSONObject jsonObject;

    /**
     * Milliseconds since the epoch as text, captured in pay and used in both the signed string and
     * the body.
     */
    private String payTime;
    private String BASE_64_ENCODED_PUBLIC_KEY;

    /**
     * Order id of the purchase most recently sent to consume; consumeResponseListener reports it
     * in PayResult.
     */
    private String googleOrderId;

    public GooglePlayPay(Activity activity, String key) {
        mActivity = activity;
        BASE_64_ENCODED_PUBLIC_KEY = key;

        // Pending purchases can be reported too, but consumeAsyncPurchase consumes only PURCHASED
        // ones, so pending purchases are left owned for a later query.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(purchasesUpdatedListener)
                .enablePendingPurchases().build();

        // 连接成功后处理未消费的订单
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                querySkuDetail();
            }
        });
    }

    // 连接到GooglePlay应用服务
    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A non-OK setup result drops the runnable, and onBillingServiceDisconnected only
                // logs; this class makes no reconnect attempt.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    SDKUtils.showLog("onBillingSetupFinished()");
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                SDKUtils.showLog("onBillingServiceDisconnected()");
            }
        });
    }

    /**
     * productType is stored as mProductType and is never read again.
     */
    public void pay(String cpOrder, String productId, String productName, float price, String productType, int amount) {

        // 保存订单数据
        mOrderId = cpOrder;
        mProductId = productId;
        mProductName = productName;
        mPrice = price;
        mProductType = productType;
        mAmount = amount;

        // 记录支付时间
        payTime = String.valueOf(System.currentTimeMillis());

        SDKUtils.showLog("google pay()");

        // Cleared before the asynchronous lookup; the billing and consume listeners set it true
        // again when a purchase ends.
        SGKoreaSDK.getSDKInstance().isPayComplete = false;
        List<String> skuList = new ArrayList<>();
        // Only productId is queried, and each SkuDetails returned launches its own billing flow.
        skuList.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        SDKUtils.showLog("onSkuDetailsResponse() " + billingResult.getResponseCode());
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                            SDKUtils.showLog("获取到的SkuDetails长度为 : " + skuDetailsList.size());

                            for (final SkuDetails skuDetails : skuDetailsList) {
                                SDKUtils.showLog("sku : " + skuDetails.getSku() + " price : " + skuDetails.getPrice());
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetails)
                                        .build();

                                //GooglePlay开始购买
                                mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                            }
                        }
                    }
                });
    }

    /**
     * 查询数据
     */
    private void querySkuDetail() {
        // queryPurchases returns at once with the purchases Play still reports as owned; each goes
        // through the same consume path as a new purchase.
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchaseList = purchasesResult.getPurchasesList();
            for (Purchase purchase : purchaseList) {
                consumeAsyncPurchase(purchase);
            }
        }
    }

    // 消费订单
    private void consumeAsyncPurchase(Purchase purchase) {

        // The signature is checked first; on a bad one payFail runs and nothing is consumed, so
        // the purchase stays owned and the query made after the next construction sees it again.
        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            // Invalid purchase
            SGKoreaSDK.getSDKInstance().getCallback().payFail("Got a purchase: " + purchase + "; but signature is bad. " +
                    "Skipping...");
            SGKoreaSDK.getSDKInstance().isPayComplete = true;
            return;
        }
        // Pending or other states fall through without consuming and without setting
        // isPayComplete.
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            final ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .setDeveloperPayload(mProductId)
                            .build();

            googleOrderId = purchase.getOrderId();

            if (SGKoreaSDK.getSDKInstance().isLogin()) {
                // Keys are in alphabetical order. Example: order A1, price 1100, product gem_10,
                // paytime T, uid 7 gives attach=A1&money=1100.0&order_id=gem_10&paytime=T&uid=7;
                // order_id holds the product id.
                String signStr = "attach=" + mOrderId + "&money=" + mPrice + "&order_id=" + mProductId + "&paytime=" + payTime + "&uid=" + SGKoreaSDK.getSDKInstance().getUserData().getUid();
                try {
                    // The signed string and the JSON fields below come from the same stored
                    // values, so changing one without the other makes them disagree.
                    String sign = AppSecurity.encryptTest(signStr);
                    jsonObject = new JSONObject();
                    jsonObject.put("attach", mOrderId);
                    jsonObject.put("money", String.valueOf(mPrice));
                    jsonObject.put("order_id", mProductId);
                    jsonObject.put("paytime", payTime);
                    jsonObject.put("uid", SGKoreaSDK.getSDKInstance().getUserData().getUid());
                    jsonObject.put("sign", sign);
                    jsonObject.put("old_request", 1);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Consumption runs whether or not the user is logged in; the response listener then
            // adds to the jsonObject built above.
            mBillingClient.consumeAsync(consumeParams, consumeResponseListener);
        }
    }

    /**
     * One listener serves every consume, so PayResult reads the field values current when the
     * response arrives, not when the consume started.
     */
    private ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                final PayResult payResult = new PayResult();
                payResult.setPrice(mPrice);
                payResult.setItem_id(mProductId);
                payResult.setOrder_id(googleOrderId);
                payResult.setAmount(mAmount);

                try {
                    // The token, the type, the fixed version string and the package name complete
                    // the body begun in consumeAsyncPurchase.
                    jsonObject.put("token", purchaseToken);
                    jsonObject.put("type", "google_pay");
                    jsonObject.put("version", "ftgaonbak");
                    jsonObject.put("package_name", SGKoreaSDK.getSDKInstance().getContext().getPackageName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SDKUtils.showLog("post json data : " + jsonObject.toString());
                SDKUtils.showLog("purchaseToken: " + purchaseToken);

                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                // FormBody.create resolves to the inherited RequestBody.create, so the body is
                // plain JSON text, not form-encoded.
                RequestBody body = FormBody.create(JSON, jsonObject.toString());

                Request request = new Request.Builder().url(AppSecurity.getUrl()).post(body).build();
                SGKoreaSDK.getSDKInstance().getHttpClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        SDKUtils.showLog("请求失败... " + e.toString());
                        SGKoreaSDK.getSDKInstance().isPayComplete = true;
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // OkHttp invokes this on its worker thread, so paySuccess and payFail run
                        // off the main thread; the body is read once, and only the exact text
                        // "success" counts.
                        String resStr = response.body().string();

                        SDKUtils.showLog("请求成功... ");
                        if(resStr.equals("success")) {
                            SGKoreaSDK.getSDKInstance().getCallback().paySuccess(payResult);
                        } else {
                            SGKoreaSDK.getSDKInstance().getCallback().payFail(resStr);
                        }
                        SGKoreaSDK.getSDKInstance().isPayComplete = true;
                    }
                });
            } else {
                // Handle the error.
                SDKUtils.showLog("消费失败... : " + billingResult.getResponseCode());
                // No callback runs here; the purchase stays owned and is picked up again by the
                // query made after the next construction.
                SGKoreaSDK.getSDKInstance().isPayComplete = true;
            }
        }
    };


    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     * <p>Note: It's strongly recommended to perform such check on your backend since hackers can
     * replace this method with "constant true" if they decompile/rebuild your app.
     * </p>
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        // Fails fast if the placeholder public key was never replaced
        if (BASE_64_ENCODED_PUBLIC_KEY.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please update your app's public key at: "
                    + "BASE_64_ENCODED_PUBLIC_KEY");
        }

        return AppSecurity.verifyGooglePurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
    }

    /**
     * A client that is not ready keeps its reference; once the field is nulled, a later pay call
     * dereferences null, so the instance cannot be reused.
     */
    public void destory() {

        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }
}
