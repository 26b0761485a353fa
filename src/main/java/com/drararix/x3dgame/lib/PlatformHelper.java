/*
 * Forwards game requests and Activity lifecycle events to the one IQdSDKAbstract stored by init,
 * and sends login results and script callbacks back toward the game. Each call into the SDK sits
 * behind a null check, so before init every SDK method here does nothing. The getters then return
 * fallbacks: false from isSdkExit, -3 from getLoginState, and a fixed error text from the String
 * getters. In the other direction, loginResult turns SDK login data into JSON for the Unity object
 * "GameMain". callScriptFunc hands a packet to native code. showExitDialog looks up a callback id
 * stored by SetLuaCallback and routes it through PlatformInterfaceManager.
 */
package com.drararix.x3dgame.lib;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK管理
 */
public class PlatformHelper {
    /**
     * Set only by init; a second init replaces it, and init(sdk=null) turns every forwarding
     * method back into a no-op.
     */
    private static IQdSDKAbstract mSdk = null;

    private static Context mContext;

    private static final String TAG = PlatformHelper.class.getName();

    /**
     * Maps a script function name to the callback id given in SetLuaCallback; showExitDialog reads
     * the key "showExitDialog". It is a plain HashMap with no locking.
     */
    private static HashMap<String, Integer> CallbackList = new HashMap<String, Integer>();

    /**
     * 初始化
     *
     * @param sdk
     * @param context
     */
    public static void init(IQdSDKAbstract sdk, Context context) {
        Log.e(TAG, "init");
        // No checks are made, so whatever is passed here becomes the target of every later call.
        mSdk = sdk;
        mContext = context;
    }

    /**
     * 打开登录界面
     */
    public static void openLogin() {
        Log.e(TAG, "openLogin");
        if (mSdk != null) {
            mSdk._QdopenLogin();
        }
    }

    /**
     * 打开应用宝登录界面
     */
    public static void openYYBLogin(int loginType) {
        Log.e(TAG, "openYYBLogin");
        if (mSdk != null) {
            mSdk._QdopenYYBLogin(loginType);
        }
    }

    /**
     * 判断是否调用官方退出接口
     *
     * @return
     */
    public static boolean isSdkExit() {
        Log.e(TAG, "isSdkExit");
        if (mSdk != null) {
            Log.e(TAG, "doSdkQuit");
            // Without an SDK the answer is false.
            return mSdk._QdisSdkQuit();
        }
        return false;
    }

    /**
     * 调用官方退出接口
     */
    public static void doSdkQuit(Runnable exitRunnable) {
        Log.e(TAG, "doSdkQuit");
        if (mSdk != null) {
            // Whether and when exitRunnable runs is left to the SDK; with no SDK set it is never
            // run here.
            mSdk._QddoSdkQuit(exitRunnable);
        }
    }

    /**
     * 执行onResume
     */
    public static void onResume() {
        Log.e(TAG, "onResume");
        if (mSdk != null) {
            mSdk._QdonResume();
        }
    }

    /**
     * 执行onPause
     */
    public static void onPause() {
        Log.e(TAG, "onPause");
        if (mSdk != null) {
            mSdk._QdonPause();
        }
    }

    /**
     * 执行onActivityResult
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult");
        if (mSdk != null) {
            mSdk._QdonActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * 执行onSaveInstanceState
     *
     * @param outState
     */
    public static void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "onSaveInstanceState");
        if (mSdk != null) {
            mSdk._QdonSaveInstanceState(outState);
        }
    }

    /**
     * 显示弹框
     *
     * @param title   标题
     * @param content 内容
     */
    public static void showDialog(String title, String content) {
        Log.e(TAG, "showDialog");
        if (mSdk != null) {
            mSdk._QdshowDialog(title, content);
        }
    }

    /**
     * 拉起支付界面
     *
     * @param payChannel        充值渠道
     * @param payAmount         充值金额
     * @param productPrice      商品价格
     * @param orderId           订单ID
     * @param productId         商品ID
     * @param productCount      商品数量
     * @param vipCode           VIP等级code
     * @param vipName           VIP等级名
     * @param roleId            角色ID
     * @param roleLevel         角色等级
     * @param roleName          角色名
     * @param roleServerId      角色区ID
     * @param roleServerName    角色区名
     * @param payExtraInfo      扩展字段
     * @param ratio             充值比例
     * @param payCallBackUrl    回调地址
     */
    public static void openPay(
        int payChannel,
        int payAmount,
        float productPrice,
        int orderId,
        int productId,
        int productCount,
        String vipCode,
        String vipName,
        String roleId,
        String roleName,
        float roleLevel,
        String roleServerId,
        String roleServerName,
        String payExtraInfo,
        String ratio,
        String payCallBackUrl
    ) {
        Log.e(TAG, "openPay");
        if (mSdk != null) {
            // Arguments are passed by position in the declared order, with roleName before
            // roleLevel, so any change to this signature must keep the order of _QdopenPay's
            // parameters.
            mSdk._QdopenPay(
                payChannel,
                payAmount,
                productPrice,
                orderId,
                productId,
                productCount,
                vipCode,
                vipName,
                roleId,
                roleName,
                roleLevel,
                roleServerId,
                roleServerName,
                payExtraInfo,
                ratio,
                payCallBackUrl
            );
        }
    }

    /**
     * 打开用户中心
     */
    public static void openUserPanel() {
        Log.e(TAG, "openUserPanel");
        if (mSdk != null) {
            mSdk._QdopenUserPanel();
        }
    }

    /**
     * 发送运营统计
     *
     * @param id 事件id
     * @param str 扩展字符串
     */
    public static void sendSDKStatistic(int id, String str) {
        Log.e(TAG, "sendSDKStatistic");
        if (mSdk != null) {
            mSdk._QdSendStatistic(id, str);
        }
    }

    /**
     * 将用户信息提供给SDK
     *
     * @param userId            用户id
     * @param roleLevel         角色等级
     * @param vipLevel          vip等级
     * @param roleName          角色名称
     * @param roleServerId      角色所在区id
     * @param roleServerName    角色所在区name
     * @param roleId            角色id
     * @param seconds           用户在线时长
     * @param extStr            扩展字符串
     */
    public static void setUserInfo(
        int userId,
        int roleLevel,
        int vipLevel,
        String roleName,
        String roleServerId,
        String roleServerName,
        String roleId,
        int seconds,
        String extStr
    ) {
        Log.e(TAG, "setUserInfo");
        if (mSdk != null) {
            // As with openPay, values are passed by position, so the order here must match
            // _QdsetUserInfo.
            mSdk._QdsetUserInfo(
                userId,
                roleLevel,
                vipLevel,
                roleName,
                roleServerId,
                roleServerName,
                roleId,
                seconds,
                extStr
            );
        }
    }

    public static void login(String token, String tokenUrl, String extra, Object remember) {
        Log.e(TAG, "login");
        if (mSdk != null) {
            // remember is typed Object and passed on unchanged; its meaning is up to the SDK.
            mSdk._Qdlogin(token, tokenUrl, extra, remember);
        }
    }

    public static void logout(String strJson) {
        Log.e(TAG, "logout");
        if (mSdk != null) {
            mSdk._Qdlogout(strJson);
        }
    }

    public static void onStart() {
        Log.e(TAG, "onStart");
        if (mSdk != null) {
            mSdk._QdonStart();
        }
    }

    public static void onStop() {
        Log.e(TAG, "onStop");
        if (mSdk != null) {
            mSdk._QdonStop();
        }
    }

    public static void onRestart() {
        Log.e(TAG, "onRestart");
        if (mSdk != null) {
            mSdk._QdonRestart();
        }
    }

    public static void onNewIntent(Intent intent) {
        Log.e(TAG, "onNewIntent");
        if (mSdk != null) {
            mSdk._QdonNewIntent(intent);
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        Log.e(TAG, "onConfigurationChanged");
        if (mSdk != null) {
            mSdk._QdonConfigurationChanged(newConfig);
        }
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        Log.e(TAG, "onWindowFocusChanged");
        if (mSdk != null) {
            mSdk._QdonWindowFocusChanged(hasFocus);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e(TAG, "onRequestPermissionsResult");
        if (mSdk != null) {
            mSdk._QdonRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static void onDestory() {
        Log.e(TAG, "onDestory");
        if (mSdk != null) {
            mSdk._QdonDestory();
        }
    }

    public static void exit() {
        Log.e(TAG, "exit");
        if (mSdk != null) {
            mSdk._Qdexit();
        }
    }

    public static int getLoginState(String strJson) {
        Log.e(TAG, "getLoginState");
        if (mSdk != null) {
            return mSdk._QdgetLoginState(strJson);
        }
        // -3 is returned only when no SDK is set; any other value comes from the SDK.
        return -3;
    }

    public static String getError(String strJson) {
        Log.e(TAG, "getError");
        if (mSdk != null) {
            return mSdk._QdgetError(strJson);
        }
        // The String getters return this text instead of null when no SDK is set, so callers see a
        // non-null string either way.
        return "[FATAL ERROR] Platform SDK is not inited yet.";
    }

    public static String getChannelId() {
        Log.e(TAG, "getChannelId");
        if (mSdk != null) {
            return mSdk._QdgetChannelId();
        }
        return "[FATAL ERROR] Platform SDK is not inited yet.";
    }

    public static String getPlatformAppId() {
        Log.e(TAG, "getPlatformAppId");
        if (mSdk != null) {
            return mSdk._QdgetPlatformAppId();
        }
        return "[FATAL ERROR] Platform SDK is not inited yet.";
    }

    public static String getStaticMsg(int nId) {
        Log.e(TAG, "getStaticMsg");
        if (mSdk != null) {
            return mSdk._QdgetStaticMsg(nId);
        }
        return "[FATAL ERROR] Platform SDK is not inited yet.";
    }

    public static void playAnimation() {
        Log.e(TAG, "playAnimation");
        if (mSdk != null) {
            mSdk._QdplayAnimation();
        }
    }

    public static void loginResult(int result, String open_id, String openkey, String pf, String[] fixedKeyValues) {
        Log.e(TAG, "native loginResult");
        // Runs on the caller's thread: the JSON is built and the Unity message is sent before this
        // returns.
        nativeLoginCallback(result, open_id, openkey, pf, fixedKeyValues);
    }

    public static void logoutCallback() {
        Log.e(TAG, "native logoutCallback");
        nativeLogoutCallback();
    }

    // fixedKeyValues holds alternating key/value entries
    private static void nativeLoginCallback(int result, String open_id, String openkey, String pf, String[] fixedKeyValues) {
        // Preconditions: fixedKeyValues is non-null and has even length, or the loop throws. Pairs
        // are added after the four fixed fields, so a pair whose key is "pf" overwrites pf.
        // Example: ["zone","3","vip","1"] adds zone:"3" at i=0 and vip:"1" at i=2. With org.json,
        // putting a null value removes the key, so a null open_id leaves that field out.
        JSONObject json = new JSONObject();
        try {
            json.put("result", result);
            json.put("open_id", open_id);
            json.put("openkey", openkey);
            json.put("pf", pf);
            for (int i = 0; i < fixedKeyValues.length; i += 2) {
                json.put(fixedKeyValues[i], fixedKeyValues[i + 1]);
            }
            // Delivered to the Unity GameObject "GameMain", method "LoginResult", as one JSON
            // string.
            UnityPlayer.UnitySendMessage("GameMain", "LoginResult", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void nativeLogoutCallback() {
    }

    public static void callSdkFunc(int index, String buffer, int length) {
        Log.e(TAG, "callSdkFunc");
        if (mSdk != null) {
            // length is forwarded as given; it is not computed from buffer here.
            mSdk._QdCallSdkFuncFromLua(index, buffer, length);
        }
    }

    public static void callScriptFunc(int callbackId, String jsonPacket) {
        Log.e(TAG, "callScriptFunc");
        // nativeCallScriptFunc is declared native, so the native library that defines it must be
        // loaded before this is called, or the JVM throws UnsatisfiedLinkError.
        nativeCallScriptFunc(callbackId, jsonPacket);
    }

    private native static void nativeCallScriptFunc(int callbackId, String jsonPacket);

    public static void SetLuaCallback(String func, int callbackId) {
        // A second registration under the same name replaces the earlier id.
        CallbackList.put(func, callbackId);
    }

    public static void showExitDialog(String datalist){
        Log.e(TAG, "showExitDialog");
        // Precondition: SetLuaCallback("showExitDialog", id) must have been called first;
        // otherwise get returns null and intValue throws NullPointerException. The data goes to
        // Unity through PlatformInterfaceManager, not through nativeCallScriptFunc.
        PlatformInterfaceManager.Instance().CallScriptFunc(CallbackList.get("showExitDialog").intValue(), datalist);
    }

    public static void showSDKWindows(){
        Log.e(TAG, "showOtherWindows");
        if (mSdk != null) {
            mSdk._QdshowSDKWindows();
        }
    }

    public static void SubmitTlogExtendsInfo(int flag, String strMap, int level, int vip, int curExp, String partyName, String roleId, String guildId, String guildName, String pveScore){
        if(mSdk != null){
            // Unlike the other forwarding methods, this one writes no log line.
            mSdk._QdSubmitTlogExtendsInfo(flag, strMap, level, vip, curExp, partyName, roleId, guildId, guildName, pveScore);
        }
    }
}
