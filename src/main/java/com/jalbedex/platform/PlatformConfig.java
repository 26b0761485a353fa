package com.jalbedex.platform;

/**
 * 游戏SDK参数配置
 */

public class PlatformConfig {
    /**
     * Nothing in this code reads these values; a change to them has no effect on the sign-in or
     * payment calls.
     */
    public static final String ChanelID="";//渠道号码
    public static final String GameName="御龙传奇";
    public static final String GameID="";//游戏ID
    public static final String LoginKey="";//登录密钥
    public static final int CCH_ID = 1;
    public static final int APP_ID = 2;
    public static final int MDID = 3;





    /**
     * Request and state codes in hex: 0x01=1, 0x14=20, 0x1E=30, 0x28=40, 0x32=50.
     */
    public static final int ACTIVITY_REQUEST_OPENLOGIN = 0x01;//请求登录
    public static final int ACTIVITY_ENTER_GAME_TRUE = 0x14;//进入游戏成功
    public static final int ACTIVITY_ENTER_GAME_FAILE = 0x1E;//进入游戏失败

    public static final int SWITCH_IN_LOGIN_STATE = 0x28;//生命周期 - 到登录状态
    public static final int SWITCH_IN_GAMING = 0x32;//生命周期 - 到游戏界面





}
