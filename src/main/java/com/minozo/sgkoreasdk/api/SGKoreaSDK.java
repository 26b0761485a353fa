/*
 * A single, process-wide SDK object that the game's host activity drives. initSdk reads manifest
 * meta-data and assets/config/base_config.properties, sets up Google sign-in with FirebaseAuth, an
 * OkHttp client, one store payment client picked by the configured market, the LiveOps/analytics
 * tools and an optional Naver community tool, then reports to SGKoreaCallback. Login state is read
 * from FirebaseAuth's current user, and login, pay, the upload methods and upLoadPurchase each
 * check it first. The activity must forward its lifecycle, activity-result and permission-result
 * calls to the matching on* methods, which route store results and re-request the storage and
 * phone-state permissions. initSdk must get an Activity (mContext is cast to one in many places)
 * and must run before the other methods, because most fields are set only there.
 */
package com.minozo.sgkoreasdk.api;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.igaworks.IgawCommon;
import com.igaworks.liveops.IgawLiveOps;
import com.igaworks.liveops.livepopup.LiveOpsPopupResourceEventListener;
import com.naver.glink.android.sdk.Glink;
import com.minozo.sgkoreasdk.R;
import com.minozo.sgkoreasdk.agreement.AgreementDialog;
import com.minozo.sgkoreasdk.agreement.AgreementListener;
import com.minozo.sgkoreasdk.callback.RequestCallback;
import com.minozo.sgkoreasdk.callback.SGKoreaCallback;
import com.minozo.sgkoreasdk.login.SGKoreaLoginActivity;
import com.minozo.sgkoreasdk.model.DataModel;
import com.minozo.sgkoreasdk.model.UploadPaymentModel;
import com.minozo.sgkoreasdk.model.UploadUserDataModel;
import com.minozo.sgkoreasdk.other.AdbrixTool;
import com.minozo.sgkoreasdk.other.GlinkTool;
import com.minozo.sgkoreasdk.pay.GooglePlayPay;
import com.minozo.sgkoreasdk.pay.OneStorePay;
import com.minozo.sgkoreasdk.pojo.MemberC;
import com.minozo.sgkoreasdk.pojo.PaymentC;
import com.minozo.sgkoreasdk.utils.ConfigUtils;
import com.minozo.sgkoreasdk.utils.JsonUtil;
import com.minozo.sgkoreasdk.utils.SDKUtils;
import com.minozo.sgkoreasdk.utils.SPUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Implements the host-activity callbacks of GameActivityAPI. All state lives in fields of the one
 * instance returned by getSDKInstance, so a new instance after onDestroy starts with every field
 * unset.
 */
public class SGKoreaSDK implements SGKoreaApi.GameActivityAPI {


    /**
     * sdk实例
     */
    private static volatile SGKoreaSDK instance;
    /**
     * 默认值为false,只创建一次sdk实例
     */
    private boolean isInstance = false;
    /**
     * 权限请求码
     */
    private static final int CHERK_PERMISSION_CODE = 1008;

    /**
     * Request code for the app-details settings screen opened from the permission-ban dialog; when
     * that screen returns, onActivityResult sees this code and asks for both permissions again.
     */
    private static final int OPERATION_PERMISSIONS_CODE = 1108;
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * SDK回调
     */
    private SGKoreaCallback mCallback;

    /**
     * 谷歌登录api
     */
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * firebase登录api
     */
    private FirebaseAuth mAuth;
    /**
     * firebase登录返回的对象(登录成功后返回)
     */
    private FirebaseUser userData;
    /**
     * 谷歌support登录页面client对应的id
     */
    private String client_id;
    /**
     * 谷歌支付公钥
     */
    private String mMarketPublicKey;
    /**
     * 默认false,每次关闭游戏,都要验证登录
     */
    private boolean mAutoLogin = false;
    /**
     * 默认false, 是否进入游戏
     */
    private boolean isEnterGame = false;
    /**
     * 网络请求客户端
     */
    private OkHttpClient okHttpClient;

    /**
     * Created near the end of initSdk, so requestPopupRes, showPopupNoti, the submit methods and
     * upLoadPurchase need initSdk to have got that far.
     */
    private AdbrixTool mAdbrixTool;

    /**
     * Levels parsed from config/report_level_config.json; left null when that file yields no JSON,
     * and submitLevelEvent then throws.
     */
    private List<Integer> level_list;

    /**
     * Copied into the market field of every MemberC and PaymentC that is uploaded.
     */
    private String marketNum;

    /**
     * When true, login first needs the stored "isAgree" flag, or else shows the agreement dialog.
     */
    private boolean isOpenAgreeMent = false;
    /**
     * 支付是否已完成
     */
    public boolean isPayComplete = true;
    /**
     * 是否打开网页
     */
    private boolean isOpenNaver = false;
    /**
     * 是否打开网页工具
     */
    private GlinkTool mGlinkTool;
    /**
     * 当前渠道
     */
    private String market;
    /**
     * 谷歌
     */
    private GooglePlayPay googlePlayPay;
    /**
     * initSdk sets exactly one of oneStorePay and googlePlayPay; pay picks ONE store whenever
     * oneStorePay is non-null.
     */
    private OneStorePay oneStorePay;

    /**
     * 私有化构造方法
     */
    private SGKoreaSDK() {
        SDKUtils.showLog("Constructed Funcation is called...");
        //防止实例被多次创建
        synchronized (SGKoreaSDK.class) {
            if (!isInstance) {
                isInstance = true;
            } else {
                throw new RuntimeException("SDK实例被多次创建...");
            }
        }
    }

    /**
     * 通过单列方式创建sdk实例
     *
     * @return instance
     */
    public static SGKoreaSDK getSDKInstance() {
        //第一次检测
        if (instance == null) {
            // Double-checked locking: the volatile field lets the first, unlocked check see a
            // fully built instance, and the lock stops two threads from both constructing one.
            synchronized (SGKoreaSDK.class) {
                //第二次检测
                if (instance == null) {
                    // onDestroy sets instance back to null, so the next call here builds a fresh
                    // object whose fields stay empty until initSdk runs again.
                    instance = new SGKoreaSDK();
                }
            }
        }
        return instance;
    }

    /**
     * 返回上下文
     *
     * @return 上下文
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 返回SDK回调
     *
     * @return 回调
     */
    public SGKoreaCallback getCallback() {
        return mCallback;
    }

    /**
     * 返回google api client
     *
     * @return Google
     */
    public GoogleSignInClient getGoogleSignInClient() {
        return mGoogleSignInClient;
    }

    /**
     * 返回firebase api
     *
     * @return firebase api
     */
    public FirebaseAuth getFirebaseAuth() {
        return mAuth;
    }

    /**
     * 返回okhttp3
     *
     * @return okhttp3
     */
    public OkHttpClient getHttpClient() {
        return okHttpClient;
    }

    /**
     * 设置登录完成后的用户信息对象
     *
     * @param userData 用户信息对象
     */
    public void setUserData(FirebaseUser userData) {
        this.userData = userData;
    }

    /**
     * 返回返回登录完成后的用户信息对象(注意:如果没有登录,则返回为null)
     *
     * @return
     */
    public FirebaseUser getUserData() {
        return userData;
    }

    /**
     * 设置是否进入游戏
     */
    public void setEnterGame() {
        this.isEnterGame = true;
    }

    /**
     * 是否进入游戏
     *
     * @return 是否进入游戏
     */
    public boolean isEnterGame() {
        return isEnterGame;
    }

    /**
     * 初始化SDK,传入需要的必要信息
     *
     * @param context  上下文
     * @param callback SDK回调
     */
    @Override
    public synchronized void initSdk(Context context, SGKoreaCallback callback) {
        // The context is stored as is and later cast to Activity for dialogs, payments, permission
        // requests and sign-out, so it must be an Activity.
        this.mContext = context;
        this.mCallback = callback;
        // 获取游戏client_id
        client_id = ConfigUtils.getMetaValue(mContext, "client_id");
        //googleplay对应的谷歌公钥
        mMarketPublicKey = ConfigUtils.getMetaValue(mContext, "public_key");
        //初始化google
        initGoogle();
        //初始化请求权限
        requestPermissions();

        //初始化基本属性
        Properties mProperties = new Properties();
        try (InputStream in = mContext.getAssets().open("config/base_config.properties")) {
            // When the properties file is missing, init reports initFailed and returns early:
            // okHttpClient, googlePlayPay, SPUtil and mAdbrixTool stay unset, and later calls that
            // use them will fail.
            mProperties.load(in);
        } catch (IOException e) {
            SDKUtils.showLog("找不到配置文件..." + e.getMessage());
            SDKUtils.showToast(mContext, "Not find base_config.properties.");
            mCallback.initFailed("Not find base_config.properties.");
            return;
        }
        // Boolean.valueOf returns false for a missing key (null) or any text other than "true", so
        // each flag is off unless the file sets it.
        mAutoLogin = Boolean.valueOf(mProperties.getProperty("autoLogin"));
        market = mProperties.getProperty("market");
        isOpenNaver = Boolean.valueOf(mProperties.getProperty("isOpenNaver"));
        isOpenAgreeMent = Boolean.valueOf(mProperties.getProperty("isOpenAgreeMent"));
        String postCommentId = mProperties.getProperty("postCommentId");
        String postArticleId = mProperties.getProperty("postArticleId");
        String votedId = mProperties.getProperty("votedId");
        marketNum = mProperties.getProperty("marketNum");
        //判断是否自动登录
        if (mAutoLogin) {
            SDKUtils.showLog("AutoLogin open...");
            //已经登录了...
            if (isLogin())
                setUserData(instance.getFirebaseAuth().getCurrentUser());
        } else {
            // signOut reports mCallback.logout once the Google sign-out finishes, so with
            // autoLogin off the game gets a logout callback during startup.
            signOut();
        }
        //初始化网络请求
        okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        // The three ids are parsed with Integer.parseInt, so when isOpenNaver is on, a missing or
        // non-numeric postCommentId, postArticleId or votedId throws NumberFormatException out of
        // initSdk.
        if (isOpenNaver) {
            SDKUtils.showLog("init naver...");
            //初始化图文工具
            mGlinkTool = new GlinkTool(83,
                    429,
                    "YOUR_NAVER_CLIENT_ID",
                    "YOUR_NAVER_CLIENT_SECRET",
                    Integer.parseInt(postCommentId),
                    Integer.parseInt(postArticleId),
                    Integer.parseInt(votedId));
            mGlinkTool.init(mContext);
        }

        if (mCallback == null) {
            throw new NullPointerException("init fail!回调接口为null!");
        }

        if (mContext == null) {
            mCallback.initFailed("init fail!Context为null!");
            throw new NullPointerException("init fail!Context为null!");
        }
        // initSuccess fires before the payment client, SPUtil, the analytics tool and the level
        // list are set up below, so code run inside initSuccess cannot yet use pay, login's
        // agreement check or the submit methods.
        this.mCallback.initSuccess();


        SDKUtils.showLog("Current market : " + market);
        // Payment goes through ONE store when the config's market names it, else Google Play.
        if ("onestore".equals(market)) {
            // Both store clients get the same public_key meta-value as their key.
            oneStorePay = new OneStorePay((Activity) mContext, mMarketPublicKey);
        } else {
            googlePlayPay = new GooglePlayPay((Activity) mContext, mMarketPublicKey);
        }


        // Every later SPUtil.getInstance() call, in isAgreement and onRequestPermissionsResult,
        // depends on this init.
        SPUtil.init(context);
        mAdbrixTool = new AdbrixTool();

        IgawLiveOps.initialize(mContext);

        // When the file yields JSON such as [10, 20, 30], level_list becomes [10, 20, 30], and
        // submitLevelEvent then reports level 20 but ignores level 25.
        String json = JsonUtil.json2Str((Activity) mContext, "config/report_level_config.json");
        SDKUtils.showLog(json);
        if (json != null) {
            Gson gson = new Gson();
            Integer level[] = gson.fromJson(json, Integer[].class);
            level_list = Arrays.asList(level);
        }
    }

    /**
     * 请求android 6.0的权限
     */
    private void requestPermissions() {
        // Runtime permissions exist only from API 23; on older versions nothing is requested and
        // login's permission check relies on install-time grants.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request runs on a new thread after a 500 ms sleep, so initSdk returns before the
            // system permission prompt appears.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The user's answer arrives in onRequestPermissionsResult with
                    // CHERK_PERMISSION_CODE.
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"}, CHERK_PERMISSION_CODE);
                }
            };
            thread.start();
        }
    }

    /**
     * 初始化谷歌Api(谷歌登录的初始化)
     */
    private void initGoogle() {
        // Asks for an ID token for the client_id meta-value and for the account email; client_id
        // must already be read, which initSdk does before calling here.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(client_id)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);
        // mAuth must be set before initSdk's autoLogin branch, since isLogin and signOut both use
        // it.
        mAuth = FirebaseAuth.getInstance();
    }

    /**
     * 登录接口,可直接调用
     */
    @Override
    public void login() {
        // Flow: both permissions must be granted; then, if the agreement is enabled, it must be
        // accepted; an existing session is reused only with autoLogin; otherwise the login
        // activity opens.
        SDKUtils.showLog("调用登录方法...");
        //权限被禁止了,直接返回
        if (ActivityCompat.checkSelfPermission(mContext, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_DENIED ||
                ActivityCompat.checkSelfPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED) {
            return;
        }

        // Without isOpenAgreeMent, login goes straight to the login screen, with no agreement
        // dialog.
        if (isOpenAgreeMent) {
            if (isAgreement()) {
                // When a session exists but autoLogin is off, this branch calls nothing back.
                if (isLogin()) {
                    SDKUtils.showLog("已经登录了...");
                    if (mAutoLogin) {
                        SDKUtils.showLog("auto login finish...");
                        FirebaseUser user = instance.getFirebaseAuth().getCurrentUser();
                        setUserData(user);
                        mCallback.loginSuccess(user);
                    }
                } else {
                    loginLogic();
                }
            } else {
                // Agreeing goes on to the login screen; disagreeing only shows a toast, and the
                // game gets no callback.
                showAgreement(new AgreementListener() {
                    @Override
                    public void agree() {
                        loginLogic();
                    }

                    @Override
                    public void disagree() {
                        SDKUtils.showToast(mContext, "약관에 동의해주세요.");
                    }
                });
            }
        } else {
            loginLogic();
        }
    }

    private void loginLogic() {
        // Launched from mContext with no extra flags, which works only because mContext is an
        // Activity.
        Intent intent = new Intent(mContext, SGKoreaLoginActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 退出接口（注销）
     */
    @Override
    public void logout() {
        // Signing out reports through mCallback.logout asynchronously; with no session only a log
        // line is written and no callback fires.
        if (isLogin()) {
            signOut();
        } else {
            SDKUtils.showLog("没有登录，请先登录...");
        }
    }


    /**
     * @param model_id     游戏订单号
     * @param product_code 物品编码
     * @param name         商品名
     * @param price        够买价格
     * @param currency     购买币种
     * @param count        购买数量
     */
    @Override
    public void pay(String model_id, String product_code, String name, float price, String currency, int count) {
        // Each guard returns with just a log line, so the caller gets no failure callback.
        if (!isLogin()) {
            SDKUtils.showLog("没有登录，请先登录...");
            return;
        }

        // isPayComplete is public and set outside this method; while it is false, every pay call
        // is dropped.
        if (!isPayComplete) {
            SDKUtils.showLog("支付未完成...");
            return;
        }

        if (oneStorePay != null) {
            // ONE store takes an int price, so the cast truncates: 1.99 becomes 1, while Google
            // Play gets the float unchanged.
            oneStorePay.pay(model_id, product_code, name, (int) price, currency, count);
        } else {
            googlePlayPay.pay(model_id, product_code, name, price, currency, count);
        }
    }

    /**
     * 展示同意
     */
    @Override
    public void showAgreement(final AgreementListener listener) {
        // The dialog shows the two documents named here and reports the choice to the listener.
        AgreementDialog agreement = new AgreementDialog(mContext, "use.html", "privacy.html", listener);
        agreement.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-up of Back is consumed, which stops the dialog from closing on
                // Back; all other keys, including Back's key-down, return false and are handled
                // normally.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;  //  默认返回 false 不会由自己处理，会继续向上传递并且最终执行 Activity 的 onBackPressed 方法
                }
                return false;
            }
        });
        agreement.show();
    }

    private boolean isAgreement() {
        // Reads the stored "isAgree" flag; SPUtil must already be initialised by initSdk.
        return SPUtil.getInstance().getBoolean("isAgree");
    }

    /**
     * 请求和获取活动资源，在游戏进入后需要请求一次
     * <p>
     * 该方法在登录完成后调用最为方便
     *
     * @param l
     */
    public void requestPopupRes(LiveOpsPopupResourceEventListener l) {
        // Needs mAdbrixTool from initSdk; call this after login, before showPopupNoti.
        mAdbrixTool.requestPopupRes(l);
    }

    /**
     * 和requestPopupRes方法配合使用才有效
     */
    public void showPopupNoti() {
        mAdbrixTool.showPopupNoti();
    }

    /**
     * 用户信息上报接口
     *
     * @param memberC
     */
    @Override
    public void uploadUserData(MemberC memberC) {
        // isLogin checks FirebaseAuth, but the uid and email below come from userData, which is
        // only filled through setUserData: by initSdk under autoLogin, by login's autoLogin
        // branch, or by other callers.
        if (!isLogin()) {
            SDKUtils.showLog("没有登录，请先登录...");
            return;
        }
        // These setters overwrite whatever the caller put in the identity, game-code, app-type,
        // market and address fields, so callers only need to fill the other fields.
        memberC.setUid(userData.getUid());
        memberC.setUser_email(userData.getEmail());
        memberC.setGame_code("ZXZ");
        memberC.setApp_type("1");
        memberC.setMarket(marketNum);
        memberC.setIpt_ip_addr("127.0.0.1");
        // The reply or error is only logged; the caller gets no result from this upload.
        DataModel.<String>request(UploadUserDataModel.class).
                params(memberC).method(1).execute(new RequestCallback<String>() {
            @Override
            public void requestSuccess(String s) {
                SDKUtils.showLog("请求成功, 返回信息为: " + s);
            }

            @Override
            public void requestFail(String s) {
                SDKUtils.showLog("请求失败, 错误信息为: " + s);
            }
        });
    }

    /**
     * 支付信息上报接口
     *
     * @param paymentC
     */
    @Override
    public void uploadPaymentData(PaymentC paymentC) {
        if (!isLogin()) {
            SDKUtils.showLog("没有登录，请先登录...");
            return;
        }
        // Same field overwrite as uploadUserData: identity from userData, fixed game code and app
        // type, the configured marketNum and a fixed address.
        paymentC.setUid(userData.getUid());
        paymentC.setUser_email(userData.getEmail());
        paymentC.setGame_code("ZXZ");
        paymentC.setApp_type("1");
        paymentC.setMarket(marketNum);
        paymentC.setIpt_ip_addr("127.0.0.1");
        // As with the user upload, the outcome is only logged.
        DataModel.<String>request(UploadPaymentModel.class).
                params(paymentC).method(1).execute(new RequestCallback<String>() {
            @Override
            public void requestSuccess(String s) {
                SDKUtils.showLog("请求成功, 返回信息为: " + s);
            }

            @Override
            public void requestFail(String s) {
                SDKUtils.showLog("请求失败, 错误信息为: " + s);
            }
        });
    }


    /**********************
     * GameActivityApi
     **********************/

    @Override
    public void onCreate() {
        // Forwarded from the host activity; only logs.
        SDKUtils.showLog("onCreate()");
    }

    @Override
    public void onStart() {
        SDKUtils.showLog("onStart()");
    }

    @Override
    public void onResume() {
        SDKUtils.showLog("onResume()");
        // Lets IgawLiveOps resume its session along with the activity.
        IgawLiveOps.resume(mContext);
    }

    @Override
    public void onPause() {
        SDKUtils.showLog("onPause()");
        IgawLiveOps.resume(mContext);
    }

    @Override
    public void onStop() {
        SDKUtils.showLog("onStop()");
    }

    @Override
    public void onDestroy() {
        // Glink.stop is called even when isOpenNaver was off and no Glink tool was set up.
        Glink.stop(mContext);
        IgawCommon.protectSessionTracking((Activity) mContext);
        // Only Google is signed out here; the Firebase session stays, so autoLogin can restore it
        // on the next init.
        mGoogleSignInClient.signOut();
        if (oneStorePay != null) {
            // Releases whichever store client initSdk created; the other one is null and is
            // skipped.
            oneStorePay.mPurchaseClient.terminate();
        }
        if (googlePlayPay != null) {
            googlePlayPay.destory();
        }
        // Clears the singleton; after this, getSDKInstance gives a new, uninitialised object.
        instance = null;
        SDKUtils.showLog("onDestroy()");
    }

    @Override
    public void onRestart() {
        SDKUtils.showLog("onRestart()");
    }

    @Override
    public void onNewIntent(Intent intent) {
        SDKUtils.showLog("onNewIntent()");
        // LiveOps only gets the new intent while a user is signed in.
        if (isLogin()) {
            IgawLiveOps.onNewIntent(mContext, intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKUtils.showLog("onActivityResult()");
        //20003: 购买请求, 10003: 登录请求
        if (requestCode == OneStorePay.PURCHASE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // oneStorePay is set by initSdk when the config's market is ONE store, the only
                // case in which its requests (20003, 10003) are made.
                if (!oneStorePay.mPurchaseClient.handlePurchaseData(data)) {
                    SDKUtils.showLog("onActivityResult handlePurchaseData false ");
                }
                SDKUtils.showLog("onActivityResult handlePurchaseData true ");
            } else {
                SDKUtils.showLog("onActivityResult user canceled");
            }
        } else if (requestCode == OneStorePay.LOGIN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Same handling for the store's login result; a cancelled login is only logged.
                if (!oneStorePay.mPurchaseClient.handleLoginData(data)) {
                    SDKUtils.showLog("onActivityResult handleLoginData false");
                }
            } else {
                SDKUtils.showLog("onActivityResult user canceled");
            }
        } else if (requestCode == OPERATION_PERMISSIONS_CODE) {
            // Returning from the app-details screen asks for both permissions again, whose answer
            // comes back to onRequestPermissionsResult; refusing again with "don't ask again"
            // brings back the settings dialog.
            ActivityCompat.requestPermissions((Activity) mContext,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"},
                    CHERK_PERMISSION_CODE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKUtils.showLog("onConfigurationChanged()");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        SDKUtils.showLog("onSaveInstanceState()");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SDKUtils.showLog("onRequestPermissionsResult()");
        // Logs the request code and the sizes of both result arrays.
        SDKUtils.showLog("RequestCode : " + requestCode + " Permissions : " + permissions.length + " GrantResults : " + grantResults.length);
        String uniqueId = "";
        List<String> denieds = new ArrayList<>();
        // For any other request code this loop is skipped, so denieds stays empty and the else
        // branch below still re-checks both permissions.
        if (requestCode == CHERK_PERMISSION_CODE && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    SDKUtils.showLog("Granted : " + permissions[i]);
                    if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                        // A user id is created once, stored under "userID" and reused on later
                        // grants, so analytics keeps one id per install.
                        if (!SPUtil.getInstance().getString("userID").equals("")) {
                            uniqueId = SPUtil.getInstance().getString("userID");
                            SDKUtils.showLog("获取已经保存的用户id");
                        } else {
                            SDKUtils.showLog("create user id");
                            uniqueId = SDKUtils.getUniqueId();
                            SPUtil.getInstance().putString("userID", uniqueId);
                        }
                        SDKUtils.showLog(uniqueId);
                        IgawCommon.setUserId(mContext, uniqueId);
                    }
                } else {
                    SDKUtils.showLog("Denied : " + permissions[i]);
                    SDKUtils.showLog("Result : " + grantResults[i]);
                    // Any denial resets the stored "is_check_permssion" flag to false.
                    SPUtil.getInstance().putBoolean("is_check_permssion", false);
                    // After a denial, shouldShowRequestPermissionRationale is false when the user
                    // chose not to be asked again, so only those permissions go to the settings
                    // dialog. Example: phone state denied once is skipped here, and the re-check
                    // below asks again; storage denied with "don't ask again" is listed.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, permissions[i])) {
                        SDKUtils.showLog("禁止了..." + permissions[i]);
                        denieds.add(permissions[i]);
                    }
                }
            }
        }

        // Names of the blocked permissions are joined with "、": both blocked gives the phone-state
        // text, then "、", then the storage text.
        if (denieds.size() != 0) { //添加任意权限被禁止
            StringBuilder permissionBuilder = new StringBuilder();
            for (int i = 0; i < denieds.size(); i++) {
                if (denieds.get(i).equals(Manifest.permission.READ_PHONE_STATE)) {
                    permissionBuilder.append(mContext.getResources().getString(R.string.get_phone_state));
                } else if (denieds.get(i).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissionBuilder.append(mContext.getResources().getString(R.string.read_phone_storage));
                }
                if (i != denieds.size() - 1) permissionBuilder.append("、");
            }
            gotoApplicationDetail(permissionBuilder.toString());
        } else {
            // Reached when nothing is blocked for good but a permission is still denied, such as a
            // plain first refusal; showTip then asks again.
            if (ActivityCompat.checkSelfPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED ||
                    ActivityCompat.checkSelfPermission(mContext, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_DENIED) {
                //存在权限未授予的权限
                SPUtil.getInstance().putBoolean("is_check_permssion", false);
                showTip();
            }
        }
    }

    /**
     * 权限被禁止的提示
     *
     * @param permissionName
     */
    private void gotoApplicationDetail(String permissionName) {
        // permission_ban_tip is formatted with the joined names; confirming opens this app's
        // settings page, and cancelling finishes the activity.
        alertDialog((Activity) mContext, String.format(mContext.getResources().getString(R.string.permission_ban_tip),permissionName),
                mContext.getResources().getString(R.string.tip), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent authorizationIntent = new Intent();
                        authorizationIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        // Builds the "package:<name>" URI that the app-details settings action
                        // expects.
                        authorizationIntent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                        ((Activity) mContext).startActivityForResult(authorizationIntent, OPERATION_PERMISSIONS_CODE);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((Activity) mContext).finish();
                    }
                }, 2003);
    }

    /**
     * 进入权限请求
     */
    private void showTip() {
        // Only a confirm button is given and alertDialog makes the dialog non-cancelable, so the
        // user can only request the permissions again.
        alertDialog((Activity) mContext, mContext.getResources().getString(R.string.about_permission),
                mContext.getResources().getString(R.string.tip),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions((Activity) mContext,
                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"},
                                CHERK_PERMISSION_CODE);
                    }
                }, null, 2005);
    }


    /**
     * 注销用户
     *
     */
    private void signOut() {
        // Firebase sign-out takes effect at once, so isLogin is false right after this call; the
        // Google sign-out below finishes later.
        SDKUtils.showLog("注销登录...");
        //退出firebase登录
        mAuth.signOut();

        // The listener is tied to the activity, and it calls mCallback.logout whether the Google
        // sign-out succeeded or not.
        mGoogleSignInClient.signOut().addOnCompleteListener((Activity)mContext, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                //退出成功回调
                mCallback.logout();
            }
        });
    }

    /**
     * 判断是否登录
     *
     * @return 是否登录
     */
    public boolean isLogin() {
        // Uses mAuth, which exists only after initSdk has run initGoogle.
        return mAuth.getCurrentUser() != null;
    }

    /**
     * 上报首次事件
     *
     * @param action
     */
    public void submitFirstEvent(String action) {
        // Forwards to the analytics tool created in initSdk.
        mAdbrixTool.submitFirstEvent(action);
    }

    /**
     * 上报留存事件
     *
     * @param action
     */
    public void submitRetentionEvent(String action) {
        SDKUtils.showLog(action);
        // Logs the action, then forwards it to the analytics tool.
        mAdbrixTool.submitRetentionEvent(action);
    }

    /**
     * 上报角色等级信息
     *
     * @param action
     * @param level
     */
    public void submitLevelEvent(String action, int level) {
        // Throws when the level config was not loaded in initSdk, instead of ignoring the report.
        if (level_list == null) {
            throw new NullPointerException("上报信息为null...");
        }
        // The int is boxed to Integer, so contains compares by value; levels not in the list are
        // dropped without a log line.
        if (level_list.contains(level)) {
            SDKUtils.showLog("report role level message...");
            // Matching levels are sent as a retention event under the caller's action name.
            mAdbrixTool.submitRetentionEvent(action);
        }
    }

    /**
     * 展示网页
     */
    public void showNaver() {
        if (isOpenNaver) {
            // mGlinkTool exists only when isOpenNaver was set at init, which this check ensures.
            mGlinkTool.startNaver();
        } else {
            SDKUtils.showLog("Not open naver...");
        }
    }

    /**
     * 展示Home网页
     */
    public void showNaverHome() {
        if (isOpenNaver) {
            SDKUtils.showLog("showNaverHome...");
            // Same guard as showNaver, opening the community home page instead.
            mGlinkTool.startNaverHome();
        } else {
            SDKUtils.showLog("Not open naver...");
        }
    }

    /**
     * 上传购买数据，用于统计
     *
     * @param price
     * @param name
     * @param currency
     * @param quantity
     * @param state
     */
    public void upLoadPurchase(String price, String name, String currency, int quantity, String state) {
        // Requires a session; the purchase is then passed as given to the analytics tool.
        if (!isLogin()) {
            SDKUtils.showLog("没有登录，请先登录...");
            return;
        }
        mAdbrixTool.purchase(price, name, currency, quantity, state);

    }

    /**
     * 显示退出对话框,确认后结束进程
     *
     * @param activity
     */
    public void showExitDialog(final Activity activity) {
        // Confirming ends the app; cancelling only closes the dialog.
        alertDialog(activity, mContext.getResources().getString(R.string.exit_game_tip),
                mContext.getResources().getString(R.string.tip),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                        // finish only schedules the activity's teardown, while killProcess ends
                        // the whole process at once.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, 2005);
    }

    /**
     * 显示消息
     *
     * @param activity  activity
     * @param msg       消息
     * @param title     标题
     * @param clickYes  点击回调
     * @param clickCanl 点击回调
     * @param code
     */
    private void alertDialog(Activity activity, String msg, String title, DialogInterface.OnClickListener clickYes, DialogInterface.OnClickListener clickCanl, int code) {
        // The dialog is built on the passed activity, while its button labels come from mContext's
        // resources.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Back and outside touches cannot dismiss it, so the user must press one of the buttons
        // given.
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setTitle(title);
        // A null listener leaves that button out; showTip passes null for cancel, so only confirm
        // appears.
        if (clickYes != null)
            builder.setPositiveButton(mContext.getResources().getString(R.string.affirm), clickYes);
        if (clickCanl != null)
            builder.setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), clickCanl);
        builder.create().getWindow();
        builder.show();
    }
}
