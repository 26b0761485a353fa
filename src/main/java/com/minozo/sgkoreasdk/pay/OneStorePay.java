/*
 * Wraps the ONE store in-app billing client for the SDK. The constructor connects PurchaseClient,
 * and on connection the code checks billing support, then queries unconsumed in-app purchases and
 * consumes each one whose signature verifies. pay() stores the order details in fields and
 * launches the purchase flow with the order id as developer payload, which is saved in SPUtil so
 * the purchase result can be matched. After a successful consume, a signed JSON report is posted
 * with OkHttp to AppSecurity.getUrl(), and the server's reply decides whether the SDK callback
 * gets paySuccess or payFail. Error paths show dialogs on the UI thread, start the login or update
 * flow, and set SGKoreaSDK's isPayComplete back to true.
 */
package com.minozo.sgkoreasdk.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;

import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.minozo.sgkoreasdk.R;
import com.minozo.sgkoreasdk.api.SGKoreaSDK;
import com.minozo.sgkoreasdk.utils.AppSecurity;
import com.minozo.sgkoreasdk.utils.SDKUtils;
import com.minozo.sgkoreasdk.utils.SPUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStorePay {

	/**
	 * Passed as the API version to each PurchaseClient async call in this class: support check,
	 * purchase query, purchase flow, login flow and consume.
	 */
	private static final int IAP_API_VERSION = 5;
	public static final int LOGIN_REQUEST_CODE = 10003;  	// Login 액티비티로 전환 시 requestCode
	public static final int PURCHASE_REQUEST_CODE = 20003;	// Purchase 액티비티로 전환 시 requestCode

    private String mPublicKey; 		// base64 public key
    private Activity mActivity; 		// 구매 요청하는 액티비티
    public PurchaseClient mPurchaseClient; 	// PurchaseClient lib.
    /**
     * Written by mBillingSupportedListener: true after a successful support check, false after any
     * of its error callbacks. pay() returns early while it is false.
     */
    private boolean isSupport = false;
    
    /**
     * Order details captured by pay(). mConsumeListener reads them later to build the server
     * report, so a second pay() before the consume finishes replaces the values that report will
     * carry.
     */
    private String mOrderId;
    private String mProductId;
    private String mProductName;
    private int mPrice;
    private String mProductType;
	private int mAmount;
    /**
     * Milliseconds since the epoch as a decimal string, set when pay() starts. It is sent as
     * paytime in both the signed string and the JSON body.
     */
    private String payTime;

    
    /**
     * ONE store Billing Client 초기화
     * @param activity
     * @param publicKey
     */
    public OneStorePay(Activity activity, String publicKey) {
    	// The key is kept so that each purchase can be checked with AppSecurity.verifyPurchase.
    	// connect() starts the chain onConnected, then the support check, then the purchase query.
    	this.mActivity = activity;
    	this.mPublicKey = publicKey;
		mPurchaseClient = new PurchaseClient(mActivity, publicKey);
		//  개발자센터에 저장된 BASE64_PUBLIC_KEY를 초기화 시점에 넣어준다
        mPurchaseClient.connect(mServiceConnectionListener);
	}
    
    /**
     * 클라이언트가 서비스에 접속 완료 시 호출되는 이벤트 리스너
     */
    private PurchaseClient.ServiceConnectionListener mServiceConnectionListener = new PurchaseClient.ServiceConnectionListener() {
        @Override
        public void onConnected() {
            // Each connection reruns the support check, so leftover verified purchases are
            // consumed without any pay() call.
            SDKUtils.showLog("Service connected");
            checkBillingSupportedAndLoadPurchases(mBillingSupportedListener);
        }

        @Override
        public void onDisconnected() {
            SDKUtils.showLog("Service disconnected");
        }

        @Override
        public void onErrorNeedUpdateException() {
            SDKUtils.showLog("connect onError, 需要更新OneStore服务应用...");
            // Opens the ONE store install or update screen. No support check runs on this path, so
            // isSupport stays false.
            updateOrInstallOneStoreService();
        }
    };
    
    /**
     * 결제 API 지원 여부 확인 결과를 받는 리스너. 로그인이 필요하면 로그인 흐름을 시작한다.
     */
    private PurchaseClient.BillingSupportedListener mBillingSupportedListener = new PurchaseClient.BillingSupportedListener() {
        @Override
        public void onSuccess() {
            SDKUtils.showLog("isBillingSupportedAsync onSuccess");
            // Support is confirmed, so the in-app purchase list is queried. Each verified entry
            // found there goes through the same consume path as a fresh purchase.
            isSupport = true;
            //判断是否需要消耗未消耗的东西
            mPurchaseClient.queryPurchasesAsync(IAP_API_VERSION, IapEnum.ProductType.IN_APP.getType(), mQueryPurchaseListener);
        }

        @Override
        public void onError(IapResult result) {
            SDKUtils.showLog("isBillingSupportedAsync onError, " + result.toString());
            // Every error clears isSupport and ends the pay cycle. Only RESULT_NEED_LOGIN also
            // offers the login dialog, and isPayComplete is set even while that dialog is pending.
            isSupport = false;
            if (IapResult.RESULT_NEED_LOGIN == result) {
                //사용자 확인 후 로그인 화면을 띄운다
                loadLoginFlow();
            }
            SGKoreaSDK.getSDKInstance().isPayComplete = true ;
        }

        @Override
        public void onErrorRemoteException() {
            isSupport = false;
            SDKUtils.showLog("onErrorRemoteException onError, 无法连接ONE store服务");
            alert("원스토어 서비스와 연결을 할 수 없습니다");
            SGKoreaSDK.getSDKInstance().isPayComplete = true;
        }

        @Override
        public void onErrorSecurityException() {
            isSupport = false;
            SDKUtils.showLog("onErrorSecurityException onError, 应用状态异常下请求支付");
            alert("비정상 앱에서 결제가 요청되었습니다");
            SGKoreaSDK.getSDKInstance().isPayComplete = true;
        }

        @Override
        public void onErrorNeedUpdateException() {
            isSupport = false;
            SDKUtils.showLog("onErrorNeedUpdateException onError, 需要更新ONE store客户端");
            SGKoreaSDK.getSDKInstance().isPayComplete = true;
            updateOrInstallOneStoreService();
        }
    };
    
    
    /**
     * 검색된 인 클라이언트 상품 : 리스너 콜백
     */
    PurchaseClient.QueryProductsListener mQueryProductsListener = new PurchaseClient.QueryProductsListener() {
        @Override
        public void onSuccess(List<ProductDetail> productDetails) {
        //未处理返回的商品数据
        }

        @Override
        public void onErrorRemoteException() {
            SDKUtils.showLog("queryProductsAsync onError, 无法连接ONE store服务");
            alert("원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorSecurityException() {
            SDKUtils.showLog("queryProductsAsync onError, 应用状态异常下请求支付");
            alert("비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorNeedUpdateException() {
            SDKUtils.showLog("queryProductsAsync onError, 需要更新ONE store客户端");
            updateOrInstallOneStoreService();
        }

        @Override
        public void onError(IapResult result) {
            // Unlike the other listeners, these error callbacks leave isPayComplete unchanged, and
            // this one shows no dialog.
            SDKUtils.showLog("queryProductsAsync onError, " + result.toString());
        }
    };

    /**
     * 구매 요청 결과 콜백
     */
    private PurchaseClient.PurchaseFlowListener mPurchaseFlowListener = new PurchaseClient.PurchaseFlowListener() {
        @Override
        public void onSuccess(PurchaseData purchaseData) {
            SDKUtils.showLog("launchPurchaseFlowAsync onSuccess, " + purchaseData.toString());

            // Developer payload verification
            String developerPayload = purchaseData.getDeveloperPayload(); // developerPayload 불러오기

            // A purchase passes two checks before it is consumed. Its payload must equal the one
            // that pay() stored under PAYLOAD, and its signature must verify against mPublicKey.
            // Failing either only logs: no payFail is sent and isPayComplete keeps the false that
            // pay() set.
            if (!isValidPayload(developerPayload)) { //생성 요청시 사용된 developerPayload값과 전달받은 데이터의 developerPayload값과 동일한지 비교
                SDKUtils.showLog("launchPurchaseFlowAsync onSuccess, Payload is not valid.");
                return;
            }

            // 구매데이터(purchaseData)의 정합성 로컬 검증
            if(AppSecurity.verifyPurchase(mPublicKey, purchaseData.getPurchaseData(), purchaseData.getSignature())) {
                consumeItem(purchaseData); // 상품 소비
            } else {
                SDKUtils.showLog("launchPurchaseFlowAsync onSuccess, Signature is not valid.");
            }
        }

        @Override
        public void onError(IapResult result) {
            SDKUtils.showLog("launchPurchaseFlowAsync onError, " + result.toString());
            // payFail gets the IapResult text for every error result, including user cancellation,
            // which is also logged separately below.
            SGKoreaSDK.getSDKInstance().getCallback().payFail(result.toString());
            if (IapResult.RESULT_USER_CANCELED == result) {
                SDKUtils.showLog("用户取消支付...");
            }
            SGKoreaSDK.getSDKInstance().isPayComplete = true;
        }

        @Override
        public void onErrorRemoteException() {
            SDKUtils.showLog("launchPurchaseFlowAsync onError, 无法连接ONE store服务 ");
            SGKoreaSDK.getSDKInstance().isPayComplete = true;
            alert("원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorSecurityException() {
            SDKUtils.showLog("launchPurchaseFlowAsync onError, 应用状态异常下请求支付 ");
            SGKoreaSDK.getSDKInstance().isPayComplete = true;
            alert("비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorNeedUpdateException() {
            SDKUtils.showLog("launchPurchaseFlowAsync onError, 需要更新ONE store客户端 ");
            SGKoreaSDK.getSDKInstance().isPayComplete = true;
            updateOrInstallOneStoreService();
        }
    };
    
    /**
     * 구매완료 데이터 조회
     */
    private PurchaseClient.QueryPurchaseListener mQueryPurchaseListener = new PurchaseClient.QueryPurchaseListener() {
        @Override
        public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
            SDKUtils.showLog("queryPurchasesAsync : onSuccess(), productType is " + productType);
            // An empty list ends the cycle at once. Otherwise each verified purchase is consumed,
            // and the consume callbacks are left to set isPayComplete.
            if(purchaseDataList.size() == 0) {
                SDKUtils.showLog("purchaseDataList is zero...");
                SGKoreaSDK.getSDKInstance().isPayComplete = true;
                return;
            }
            for (PurchaseData purchaseData : purchaseDataList) {
                // 구매데이터(purchaseData)의 정합성 로컬 검증
                if (AppSecurity.verifyPurchase(mPublicKey, purchaseData.getPurchaseData(), purchaseData.getSignature())) {
                    consumeItem(purchaseData);
                } else {
                    SDKUtils.showLog("queryPurchasesAsync onSuccess, Signature is not valid.");
                }
            }
        }

        @Override
        public void onError(IapResult result) {
            SDKUtils.showLog("queryPurchasesAsync onError, " + result.toString());
            SGKoreaSDK.getSDKInstance().isPayComplete = true;
        }

        @Override
        public void onErrorRemoteException() {
            SDKUtils.showLog("queryPurchasesAsync onError, 无法连接ONE store服务");
            alert("원스토어 서비스와 연결을 할 수 없습니다");
            SGKoreaSDK.getSDKInstance().isPayComplete = true;
        }

        @Override
        public void onErrorSecurityException() {
            SDKUtils.showLog("queryPurchasesAsync onError, 应用状态异常下请求支付");
            SGKoreaSDK.getSDKInstance().isPayComplete = true;
            alert("비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorNeedUpdateException() {
            SDKUtils.showLog("queryPurchasesAsync onError, 需要更新ONE store客户端");
            SGKoreaSDK.getSDKInstance().isPayComplete = true;
            updateOrInstallOneStoreService();
        }
    };

    /**
     * 구매 요청 완료 후 소비
     */
    private PurchaseClient.ConsumeListener mConsumeListener = new PurchaseClient.ConsumeListener() {
        @Override
        public void onSuccess(PurchaseData purchaseData) {
            SDKUtils.showLog("consumeAsync onSuccess, " + purchaseData.toString());
			// Price, item id and amount come from fields set by pay(), while the order id comes
			// from the consumed purchase. Before any pay() call, the price and amount are 0 and
			// the item id is null.
			PayResult mPayResult = new PayResult();// 支付成功返回信息
            mPayResult.setPrice(mPrice);
            mPayResult.setItem_id(mProductId);
            mPayResult.setOrder_id(purchaseData.getOrderId());
            mPayResult.setAmount(mAmount);
            // Builds the signed string with keys in alphabetical order, for example
            // attach=A1&money=1100&order_id=P9&paytime=T&uid=42. The JSON below carries the same
            // five values plus sign and old_request.
            StringBuilder builder = new StringBuilder();
            builder.append("attach=");
            builder.append(mOrderId);
            builder.append("&money=");
            builder.append(mPrice);
            builder.append("&order_id=");
            builder.append(purchaseData.getOrderId());
            builder.append("&paytime=");
            builder.append(payTime);
            builder.append("&uid=");
            builder.append(SGKoreaSDK.getSDKInstance().getUserData().getUid());
            String s = builder.toString();
            try {
                String sign = AppSecurity.encryptTest(s); //sign
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("attach", mOrderId);
                jsonObject.put("money", mPrice);
                jsonObject.put("order_id", purchaseData.getOrderId());
                jsonObject.put("paytime", payTime);
                jsonObject.put("uid", SGKoreaSDK.getSDKInstance().getUserData().getUid());
                jsonObject.put("sign", sign);
                jsonObject.put("old_request", 1); //旧版本请求标识
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(JSON,String.valueOf(jsonObject));
                final Request request = new Request.Builder()
                        .url(AppSecurity.getUrl())
                        .post(body)
                        .build();
                // enqueue runs the request on OkHttp's background threads, so paySuccess and
                // payFail in onResponse are invoked off the UI thread.
                SGKoreaSDK.getSDKInstance().getHttpClient().newCall(request).enqueue(new Callback()
                {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure only logs and ends the cycle. Neither paySuccess nor
                        // payFail is called.
                        SDKUtils.showLog("请求失败... " + e.toString());
                        SGKoreaSDK.getSDKInstance().isPayComplete = true;
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String repson = response.body().string();
                        // Only a body exactly equal to "success" counts. Any other body, including
                        // an empty one, is passed to payFail as it is, and the HTTP status code is
                        // not examined.
                        if (repson.equals("success")) {
                            SGKoreaSDK.getSDKInstance().getCallback().paySuccess(mPayResult);
                        }
                        else{
                            //服务验证失败
                            SGKoreaSDK.getSDKInstance().getCallback().payFail(repson);
                        }
                        SDKUtils.showLog("请求成功... " + repson);
                        SGKoreaSDK.getSDKInstance().isPayComplete = true;
                    }
                });
            }catch (JSONException e) {
                // A JSONException ends here with no callback and leaves isPayComplete unchanged.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(IapResult result) {
            SDKUtils.showLog("consumeAsync onError, " + result.toString());
            // A consume error reports payFail and ends the cycle. The purchase stays unconsumed on
            // the store side.
            SGKoreaSDK.getSDKInstance().getCallback().payFail(result.toString());

            if (IapResult.RESULT_USER_CANCELED == result) {
                SDKUtils.showLog("user canceled...");
            }
            SGKoreaSDK.getSDKInstance().isPayComplete = true;

        }

        @Override
        public void onErrorRemoteException() {
            SDKUtils.showLog("consumeAsync onError, 无法连接ONE store服务");
            alert("원스토어 서비스와 연결을 할 수 없습니다");
            SGKoreaSDK.getSDKInstance().isPayComplete = true;
        }

        @Override
        public void onErrorSecurityException() {
            SDKUtils.showLog("consumeAsync onError, 应用状态异常下请求支付");
            SGKoreaSDK.getSDKInstance().isPayComplete = true;
            alert("비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorNeedUpdateException() {
            SDKUtils.showLog("consumeAsync onError, 需要更新ONE store客户端");
            SGKoreaSDK.getSDKInstance().isPayComplete = true;
            updateOrInstallOneStoreService();
        }
    };

    /**
     * 결제 API 지원 여부를 확인하고, 지원되면 미소비 구매 내역을 조회한다.
     */
    private void checkBillingSupportedAndLoadPurchases(PurchaseClient.BillingSupportedListener listener) {
        SDKUtils.showLog("checkBillingSupportedAndLoadPurchases()");
        // Does nothing when the client is null. Otherwise the answer arrives later through the
        // listener, not as a return value.
        if (mPurchaseClient == null) {
            SDKUtils.showLog("PurchaseClient is not initialized");
            return;
        }
        mPurchaseClient.isBillingSupportedAsync(IAP_API_VERSION, listener);
    }
    
    /**
     * ONE store client 업데이트/설치 화면을 띄운다.
     */
    private void updateOrInstallOneStoreService() {
		// Static call that uses the stored activity to open the ONE store update or install
		// screen.
		PurchaseClient.launchUpdateOrInstallFlow(mActivity);
	}
    
    /**
     * Checks billing support and starts the purchase flow for the given product.
     */
    public void pay(String orderId, String productId, String productName, int price, String productType, int amount) {
    	//在查询付款时进行，是否能支付。
        checkBillingSupportedAndLoadPurchases(mBillingSupportedListener);
        // The check sees the value left by the last completed support check. The asynchronous
        // check started above reports only later, through mBillingSupportedListener.
        if (!isSupport) {
            SDKUtils.showLog("支付有问题...");
            return;
        }
        // Marks a pay cycle as in progress. The listener callbacks set it back to true when the
        // cycle ends in an error or after the server reply.
        SGKoreaSDK.getSDKInstance().isPayComplete = false ;
        this.mOrderId = orderId;
        this.mProductId = productId;
        this.mProductName = productName;
        this.mPrice = price;
        this.mProductType = productType;
        this.mAmount =amount;
        payTime=String.valueOf(System.currentTimeMillis());
            // The purchase type is always in-app, whatever the productType argument says; that
            // argument is only stored in mProductType.
            String productTypes = IapEnum.ProductType.IN_APP.getType();
            // 인 앱 구매 정보를 개발자 측에서 식별하기 위한 용도로 사용
            mDevPayload = orderId;
            //개발자 페이로드 저장
            SPUtil.getInstance().putString("PAYLOAD", mDevPayload);


            // Passes an empty game user id and false as the next argument. The outcome arrives in
            // mPurchaseFlowListener.
            mPurchaseClient.launchPurchaseFlowAsync(
            IAP_API_VERSION, // IAP 버전
            mActivity, // 액티비티
            PURCHASE_REQUEST_CODE, // requestCode
            productId, // 상품 아이디
            productName, // 상품 이름, POP 창에 표시되는 string
            productTypes, // 상품 타입(in-app 또는 subs)
            mDevPayload,	// 개발자 payload
            "", // gameuserid
            false,
            mPurchaseFlowListener);
    }
    
	/**
	 * 사용자 확인 후 ONE store 로그인 흐름을 시작한다.
	 */
    private void loadLoginFlow() {
    	SDKUtils.showLog("loadLoginFlow()");
		if(mPurchaseClient == null) {
			SDKUtils.showLog("PurchaseClient is not initialized");
			return;
		}

		// The login flow starts only if the user taps yes. A false return from
		// launchLoginFlowAsync is only logged.
		alertDecision(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(!mPurchaseClient.launchLoginFlowAsync(IAP_API_VERSION, mActivity, LOGIN_REQUEST_CODE, mLoginFlowListener)) {
					SDKUtils.showLog("listener is null");
				}
			}
		});
	}

	/**
	 * 로그인 요청 POP-UP 생성 및 예 또는 아니오 선택할 수 있습니다.
	 * @param posListener
	 */
	private void alertDecision(final DialogInterface.OnClickListener posListener) {
		// runOnUiThread lets callers on any thread show the dialog. The no button only dismisses
		// it.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
						.setMessage("원스토어 계정 정보를 확인 할 수 없습니다. 로그인 하시겠습니까?")
						.setPositiveButton(R.string.btn_yes, posListener)
						.setNegativeButton(R.string.btn_no, null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}
	
	/**
	 * 확인 버튼만 있는 Pop-UP을 생성한다.
	 * @param msg
	 */
	private void alert(final String msg) {
		alert(msg, false);
	}
	
	/**
	 * When isHtml is true, msg is rendered through Html.fromHtml. The one-argument overload always
	 * passes false.
	 */
	private void alert(final String msg, final boolean isHtml) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
						.setMessage(isHtml ? Html.fromHtml(msg) : msg)
						.setPositiveButton(R.string.btn_ok, null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}
	
	/**
	 * PurchaseFlow에서 성공 이벤트 받아 예상 developerPayload를 넘길 및 유효한 정보인지 여부를 판단한다.
	 */
    private String mDevPayload;	//开发人员使用的有效载荷
    private boolean isValidPayload(String developerPayload) {
		// The stored value is the receiver of equals, so the check relies on SPUtil returning a
		// non-null string for PAYLOAD. With a string there, a null payload from the store compares
		// as not valid.
		return SPUtil.getInstance().getString("PAYLOAD").equals(developerPayload);
	}
    
    /**
     * 请求消耗商品
     */
    private void consumeItem(PurchaseData purchaseData) {
    	SDKUtils.showLog("consumeItem() :: getProductId - " + purchaseData.getProductId() + " getPurchaseId -" + purchaseData.getPurchaseId());
    	if(mPurchaseClient == null) {
    		SDKUtils.showLog("PurchaseClient is not initialized");
    		return;
    	}
    	// Consumption needs a logged-in SDK user. Without one, the purchase is left unconsumed
    	// with no callback, and isPayComplete is not touched.
    	if (SGKoreaSDK.getSDKInstance().isLogin()) {//如果登录成功
            mPurchaseClient.consumeAsync(IAP_API_VERSION, purchaseData, mConsumeListener);
        }

    }


	/**
	 * 로그인 흐름 결과 리스너
	 */
    private PurchaseClient.LoginFlowListener mLoginFlowListener = new PurchaseClient.LoginFlowListener() {
		
		@Override
		public void onSuccess() {
			// Success only logs. The support check is not rerun here, so isSupport stays false
			// until a later check, for example on the next pay() or reconnection.
			SDKUtils.showLog("launchLoginFlowAsync onSuccess");
		}
		
		@Override
		public void onError(IapResult result) {
			SDKUtils.showLog("launchLoginFlowAsync onError, " + result.toString());
			// Shows the store's error description as a plain dialog with a single OK button.
			alert(result.getDescription());
		}
		
		@Override
		public void onErrorRemoteException() {
			SDKUtils.showLog("launchLoginFlowAsync onError, 无法连接ONE store服务");
			alert("원스토어 서비스와 연결을 할 수 없습니다");
		}
		
		@Override
		public void onErrorSecurityException() {
			SDKUtils.showLog("launchLoginFlowAsync onError, 应用状态异常下请求支付");
			alert("비정상 앱에서 결제가 요청되었습니다");
		}
		
		@Override
		public void onErrorNeedUpdateException() {
			SDKUtils.showLog("launchLoginFlowAsync onError, 需要更新ONE store客户端");
			updateOrInstallOneStoreService();
		}
	};
}
