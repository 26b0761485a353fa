/*
 * Connects the game's platform interface to the Korean SDK. The constructor registers one callback
 * object with the SDK on the UI thread; that object handles init, sign-in, sign-out and payment
 * results. It also requests a delayed popup notice and forwards creation to the SDK. Sign-in
 * starts on a background thread that posts a message to a Handler, and the Handler calls the SDK's
 * login; a successful sign-in flows through LoginLogic into a sorted key/value array for
 * PlatformHelper.loginResult. Payment reports reuse the server id, game user number and nickname
 * cached by _QdsetUserInfo, so role info must be set before a purchase or those fields go out
 * empty.
 */
package com.jalbedex.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.igaworks.liveops.livepopup.LiveOpsPopupResourceEventListener;
import com.drararix.x3dgame.lib.IQdSDKAbstract;
import com.drararix.x3dgame.lib.PlatformHelper;
import com.minozo.sgkoreasdk.api.SGKoreaSDK;
import com.minozo.sgkoreasdk.callback.SGKoreaCallback;
import com.minozo.sgkoreasdk.pay.PayResult;
import com.minozo.sgkoreasdk.pojo.MemberC;
import com.minozo.sgkoreasdk.pojo.PaymentC;
import com.minozo.sgkoreasdk.utils.ConfigUtils;
import com.minozo.sgkoreasdk.utils.SDKUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class PlatformSdk extends IQdSDKAbstract {

    private final String TAG = PlatformSdk.class.getSimpleName();
    private SGKoreaSDK sgKoreaSDK;
    private boolean isShowLog = true;

    private int mLoginState = LOGIN_STATE_NOT_LOGIN;

    private Activity mContext = null;
    private MyHandler myHandler;

    /**
     * server_id, game_usn and user_name are empty until _QdsetUserInfo fills them, and paySuccess
     * reads them when it builds the payment record.
     */
    private String server_id = "";
    private String game_usn ="";

    private String user_name="";

    /**
     * Static, so every instance shares it; LoginLogic creates it on first use and clears it on
     * each sign-in so that keys from an earlier login never reach the next login result.
     */
    private static Bundle mBundle;

    private FirebaseUser firebaseUser;

    /**
     * Set to true by a successful sign-in, by LoginLogic and by _QdsetUserInfo, and set back to
     * false by _Qdlogout, which calls the SDK logout only while the flag is true.
     */
    private static boolean isChangeAccount = false;


    public PlatformSdk(Activity activity) {
        _Qdinit(activity);
    }

    @Override
    public void _Qdinit(Activity context) {
        mContext = context;

        sgKoreaSDK = SGKoreaSDK.getSDKInstance();//初始化SDK

        // The handler is created with the default Handler constructor, so it is bound to the
        // looper of the thread that runs _Qdinit, and every message it gets is handled on that
        // thread.
        myHandler = new MyHandler(sgKoreaSDK);


        // runOnUiThread runs the block at once when the caller is already on the UI thread and
        // otherwise posts it, so initSdk may run after the popup request and onCreate below.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sgKoreaSDK.initSdk(mContext, new SGKoreaCallback() {
                    @Override
                    public void initSuccess() {
                        SDKUtils.showLog("sdk初始化成功...");
                    }

                    @Override
                    public void initFailed(String msg) {
                        SDKUtils.showLog("sdk初始化失败..." + msg);
                    }

                    @Override
                    public void loginSuccess(FirebaseUser user) {

                        // Set here so that a later _Qdlogout signs the SDK account out.
                        isChangeAccount = true;
                        firebaseUser = user;

                        sgKoreaSDK.submitFirstEvent("NewUser");
                        sgKoreaSDK.submitRetentionEvent("loginComplete");

                        // 登录成功后的处理
                        String uid = firebaseUser.getUid();


                        LoginLogic(uid);
                    }

                    @Override
                    public void loginFailed(Task<AuthResult> task) {
                        SDKUtils.showLog("登录失败...");
                        // Failure is reported with three empty strings and an empty params array.
                        PlatformHelper.loginResult(LOGIN_STATE_ERROR, "", "", "", new String[0]);
                    }

                    @Override
                    public void logout() {
                        // Only logs, so the game is not told of an SDK-side sign-out.
                        SDKUtils.showLog("退出登录...");


                    }

                    @Override

                    public void paySuccess(PayResult payResult) {
                        SDKUtils.showLog("支付成功...");

                        // The record joins the role info cached by _QdsetUserInfo with the order's
                        // price, item id and order id; the country is fixed to "Kr" and the result
                        // code to 0.
                        PaymentC payment = new PaymentC();
                        payment.setServer_id(server_id);
                        payment.setGame_usn(game_usn);
                        payment.setCountry_code("Kr");
                        payment.setUser_nick(user_name);
                        payment.setPay_result(0);
                        payment.setAmount(payResult.getPrice());
                        payment.setItem_id(payResult.getItem_id());
                        payment.setTrn_no(payResult.getOrder_id());


                        sgKoreaSDK.uploadPaymentData(payment);

                        // Unlike the uploaded amount, the event name uses getAmount: an amount of
                        // 3 gives "NewACT_3 charge Complete  " with two trailing spaces, which
                        // matches the "charge Click" name built in _QdopenPay.
                        String name = "NewACT_"+payResult.getAmount()+" charge Complete  ";

                        SDKUtils.showLog(name);



                        sgKoreaSDK.submitRetentionEvent(name);

                    }

                    @Override
                    public void payFail(String msg) {
                        SDKUtils.showLog("支付失败..." + msg);

                    }
                });
            }
        });


        //查询是否有弹窗资源，有则延迟显示弹窗公告
        sgKoreaSDK.requestPopupRes(new LiveOpsPopupResourceEventListener() {
            @Override
            public void onReceiveResource(boolean hasResource) {
                if (hasResource) {
                    // The 2500 ms wait runs on a new thread so the listener's thread is not
                    // blocked; afterwards arg1 = 2 makes MyHandler show the popup notice.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Message message = myHandler.obtainMessage();
                            message.arg1 = 2;
                            myHandler.sendMessage(message);
                        }
                    }).start();
                }
            }
        });



        // Forwards creation to the SDK, then logs the "playGameComplete" retention event on every
        // init.
        sgKoreaSDK.onCreate();

        sgKoreaSDK.submitRetentionEvent("playGameComplete");


    }

    @Override
    public void _QdshowDialog(String title, String message) {
    }

    /**
     * Each lifecycle hook from here to _QdonConfigurationChanged writes a debug log line and
     * forwards the call to the SDK method of the same name.
     */
    @Override
    public void _QdonStart() {
        ShowLog("_QdonStart()");
        sgKoreaSDK.onStart();
    }

    @Override
    public void _QdonResume() {
        ShowLog("_QdonResume()");
        sgKoreaSDK.onResume();
    }

    @Override
    public void _QdonPause() {
        ShowLog("_QdonPause()");
        sgKoreaSDK.onPause();
    }

    @Override
    public void _QdonStop() {
        ShowLog("_QdonStop()");
        sgKoreaSDK.onStop();
    }

    @Override
    public void _QdonRestart() {
        ShowLog("_QdonRestart()");
        sgKoreaSDK.onRestart();
    }

    @Override
    public void _QdonDestory() {
        ShowLog("_QdonDestory()");
        sgKoreaSDK.onDestroy();
    }

    @Override
    public void _QdonNewIntent(Intent intent) {
        ShowLog("_QdonNewIntent()");
        sgKoreaSDK.onNewIntent(intent);
    }

    @Override
    public void _QdonConfigurationChanged(Configuration configuration) {
        ShowLog("_QdonConfigurationChanged()");
        sgKoreaSDK.onConfigurationChanged(configuration);
    }

    @Override
    public void _QdonActivityResult(int requestCode, int resultCode, Intent data) {
        ShowLog("_QdonActivityResult()");
        sgKoreaSDK.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The state-save and permission hooks call the base implementation first and then pass the
     * same arguments to the SDK.
     */
    @Override
    public void _QdonSaveInstanceState(Bundle outState) {
        super._QdonSaveInstanceState(outState);
        sgKoreaSDK.onSaveInstanceState(outState);
    }

    @Override
    public void _QdonRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super._QdonRequestPermissionsResult(requestCode, permissions, grantResults);
        sgKoreaSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 账号登录
     */
    @Override
    public void _QdopenLogin() {
        // 延迟后通过Handler调起SDK登录
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    // The 500 ms wait runs off the caller's thread; arg1 = 1 then tells MyHandler
                    // to call the SDK login on the handler's thread.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message message = myHandler.obtainMessage();
                message.arg1=1;
                myHandler.sendMessage(message);

            }
        }.start();



    }

    /**
     * Puts the uid and the fixed ditch_name "gaon" into the shared bundle, reports success to the
     * game, then shows the SDK's Naver promotion.
     */
    private void LoginLogic(String uid){




        if (mBundle == null)mBundle = new Bundle();
        mBundle.clear();
        // 获取firebase登录用户的唯一uid
        mBundle.putString("uid", uid);
        mBundle.putString("ditch_name", "gaon");
        isChangeAccount = true;
        _QdSdkLoginSuccCallback();


        //显示在线推广网络
        sgKoreaSDK.showNaver();
    }

    /**
     * Flattens the bundle into alternating key and value entries sorted by key; for example uid
     * "abc" gives ["ditch_name", "gaon", "uid", "abc"].
     */
    private void  _QdSdkLoginSuccCallback(){
        ArrayList<String> paramlist = new ArrayList<String>();
        Set<String> keyset =  mBundle.keySet();
        ArrayList<String> keys = new ArrayList<String>(keyset);
        // Sorting makes the order of pairs fixed, because Bundle's key set has no defined order.
        Collections.sort(keys );
        StringBuilder sbuilder = new StringBuilder();
        sbuilder.append("Login send params:\n");
        for (int i=0;i< keys.size();i++)
        {
            String key = keys.get(i);
            // The cast needs every value to be a String, and LoginLogic stores its values only
            // with putString.
            String value = (String) mBundle.get(key);
            paramlist.add(key);
            paramlist.add(value);

            sbuilder.append(String.format("[%s:%s]\n", key,value));
        }

        String[] params = paramlist.toArray(new String[paramlist.size()]);

        // Nothing sets mLoginState to another state, so it is always LOGIN_STATE_NOT_LOGIN (0),
        // and the three empty strings are passed unchanged.
        PlatformHelper.loginResult(mLoginState,"","","",params);
    }



    /**
     * The handler is static and holds the SDK only through a weak reference, so it keeps no
     * reference to the outer PlatformSdk.
     */
    private static class MyHandler extends Handler {
        private WeakReference<SGKoreaSDK> weakReference;

        MyHandler(SGKoreaSDK sgKoreaSDK) {
            weakReference = new WeakReference<>(sgKoreaSDK);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 1 starts the SDK login and arg1 2 shows the popup notice; any other value is
            // ignored.
            if (msg.arg1 == 1) {
                weakReference.get().login();

            }
            else if(msg.arg1 ==2){
                //显示弹窗公告
                Log.d("Unity3DHelper", "handleMessage: showPopupNoti()");
                weakReference.get().showPopupNoti();
            }

        }
    }


    /**
     * 进行登出操作
     */
    @Override
    public void _Qdlogout(String extra) {
        SDKUtils.showLog("_Qdlogout()");

        // The flag is cleared before the logout call, so repeated _Qdlogout calls sign the SDK out
        // only once per sign-in.
        mLoginState = LOGIN_STATE_NOT_LOGIN;
        //已登录过账号时才注销SDK账号
        if (isChangeAccount) {

            isChangeAccount = false;
            sgKoreaSDK.logout();
        }
    }

    @Override
    public void _QdsetUserInfo(final int roleId, final int serverId, final int gameUsn, final String platformUserId, final String platformUserName, final String serverName, //服务器名

                               final String user_name, //玩家昵称

                               final int roleLevel, //玩家等级

                               final String extraInfo //扩展信息

    ) {

        // Role info marks an account as signed in even if no SDK login callback has run, so a
        // later _Qdlogout will call the SDK logout.
        isChangeAccount = true;

        // The int ids are stored as decimal strings because MemberC and PaymentC take strings; for
        // example serverId 101 becomes "101".
        server_id = String.valueOf(serverId);
        game_usn = String.valueOf(gameUsn);
        this.user_name =user_name;

        final MemberC mem =new MemberC();
        mem.setServer_id(server_id);
        mem.setGame_usn(game_usn);
        mem.setCountry_code("Kr");
        mem.setUser_nick(this.user_name);

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // extraInfo must not be null, because a switch on a null String throws
                // NullPointerException, here on the UI thread.
                switch (extraInfo) {
                    case "create_role":
                        SDKUtils.showLog("create_role");
                        sgKoreaSDK.uploadUserData(mem);//用户信息
                        sgKoreaSDK.submitRetentionEvent("characterCreate");//上传角色创建事件
                        break;
                    case "role_upgrade":
                        SDKUtils.showLog("role_upgrade");
                        // The level goes into both the event name and the value; for example
                        // roleLevel 25 gives "NewACT_User_Lv_25" with 25.
                        sgKoreaSDK.submitLevelEvent("NewACT_User_Lv_"+roleLevel, roleLevel);
                        break;
                    case "enter_game":
                        SDKUtils.showLog("enter_game");

                        sgKoreaSDK.setEnterGame();//游戏内生命周期管理
                        sgKoreaSDK.uploadUserData(mem);//用户信息
                        sgKoreaSDK.submitRetentionEvent("enterGame");//上传进入游戏

                        break;
                    // The place of the default label has no effect on matching, so "backdownres"
                    // is still handled, and any other tag does nothing.
                    default:
                        break;
                    case "backdownres":
                        SDKUtils.showLog("backdownres");
                        sgKoreaSDK.submitRetentionEvent("backdownres");
                        break;

                }


            }
        });
    }

    /**
     * 打开第三方付费界面
     */
    @Override
    public void _QdopenPay(final int chargeId,

                           final int count, //商品数量

                           final float price, //商品价格

                           final int pid,

                           final int sid, //区id

                           final int rid, //角色id

                           final String platformUserId,

                           final String platformUserName,

                           final String serverName, final String moneyName, //平台币名字

                           final float exchange, //比例

                           final String roleName, //角色名字

                           final String extra, //透传字段

                           final String productName, //商品名字

                           final String ext2,

                           final String ext3) {
        SDKUtils.showLog("chargeId : " + chargeId + " amount : " + count + " price : " + price + " pid : " + pid + " sid : " + sid + " rid : " + rid
                + " platformUserId : " + platformUserId + " platformUserName : " + platformUserName + " serverName : " + serverName
                + " moneyName : " + moneyName + " exchange : " + exchange + " roleName : " + roleName + " extra : " + extra + " ext1 : "
                + productName + " ext2 : " + ext2 + " ext3 : " + ext3);


        SDKUtils.showLog("price : " + price);

        // For example count 3 gives "NewACT_3 charge Click".
        String paystat = "NewACT_"+count+" charge Click";

        SDKUtils.showLog(paystat);

        sgKoreaSDK.submitRetentionEvent(paystat);//上传点击充值


        // 根据档位生成商品id
        String productId;
        // chargeId is padded to two digits: 7 gives "tgaon_pay07" and 12 gives "tgaon_pay12"; any
        // value up to 9, including zero or a negative number, gets the extra 0.
        if (chargeId <=9)
        {
            productId = "tgaon_pay0"+chargeId;

        }
        else
        {
            productId ="tgaon_pay"+chargeId;
        }







        // The purchase is started on the UI thread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {


                // productId is effectively final, so it can be captured here. extra is passed
                // through as the order's pass-through field, and "원보" is the currency label.
                sgKoreaSDK.pay(extra
                        , productId, productName, price, "원보", count);


            }
        });


    }

    /**
     * 获取渠道ID
     *
     * @return
     */
    @Override
    public String _QdgetChannelId() {
        // The value is looked up by ConfigUtils under the key "channel_id" using the current
        // activity.
        return ConfigUtils.getMetaValue(mContext, "channel_id");
    }

    @Override
    public void _QdSendStatistic(int eventID, String eventName) {

        SDKUtils.showLog(eventID + " - " + eventName);
        // The switch has only a default branch, so every statistic event is only logged.
        switch (eventID) {
            default:
                return;
        }
    }

    @Override
    public void _Qdlogin(String userId, String userPwd, String sign, Object obj) {
    }



    @Override
    public boolean _QdisSdkQuit() {
        /**
         * 返回true表示游戏退出由SDK进行控制，返回false表示游戏自身来控制
         */
        return true;
    }

    @Override
    public String _QdgetPlatformAppId() {
        return "";
    }

    @Override
    public String _QdgetError(String errCode) {
        return null;
    }

    /**
     * Shows the SDK exit dialog on the UI thread; the callback is not run here.
     */
    @Override
    public void _QddoSdkQuit(Runnable callback) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                sgKoreaSDK.showExitDialog(mContext);//退出游戏
            }
        });
    }

    @Override
    public String _QdgetStaticMsg(int id) {
        return null;
    }

    @Override
    public int _QdgetLoginState(String params) {
        // Reports not-logged-in for any params.
        return LOGIN_STATE_NOT_LOGIN;
    }

    @Override
    public void _Qdexit() {
        super._Qdexit();

    }

    @Override
    public void _QdplayAnimation() {
    }

    /**
     * isShowLog starts as true and nothing here changes it, so these messages are always logged.
     */
    private void ShowLog(String msg) {
        if (isShowLog) {
            Log.d(TAG, msg);
        }
    }


    @Override
    public void _QdopenUserPanel() {
    }

    @Override
    public void _QdshowSDKWindows() {
        super._QdshowSDKWindows();


        // The SDK's Naver home window is opened after the base implementation has run.
        sgKoreaSDK.showNaverHome();//显示在线推广窗口
    }


}
