/*
 * Base SDK adapter whose methods all do nothing or return a default value, along with shared pay
 * and login status codes. A subclass can override only the hooks it needs, while the rest keep
 * these neutral results.
 */
package com.drararix.x3dgame.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class IQdSDKAbstract {
	
	/**
	 * Pay codes: positive values report success or progress, and negative ones name the failure,
	 * from -1 for a generic error down to -8.
	 */
	final static protected int PAY_STATE_SUCCESS = 1;
	final static protected int PAY_STATE_DOING_PAY = 2;
	final static protected int PAY_STATE_PENDING = 3;
	final static protected int PAY_ERROR = -1;
	final static protected int PAY_ERROR_UNKNOWN = -2;
	final static protected int PAY_ERROR_NOT_INIT = -3;
	final static protected int PAY_ERROR_NOT_LOGIN = -4;
	final static protected int PAY_ERROR_NO_ROLE = -5;
	final static protected int PAY_ERROR_PLATFORM_ERROR = -6;
	final static protected int PAY_ERROR_ORDER_ERROR = -7;
	final static protected int PAY_ERROR_GAME_ERROR = -8;
	
	/**
	 * The two login button values share the numbers 1 and 2 with the login states below, but they
	 * form a separate set.
	 */
	final static protected int LOGIN_BUTTON_LEFT = 1;
	final static protected int LOGIN_BUTTON_RIGHT = 2;
	/**
	 * Login states: 1 to 3 mean success or in progress, 0 means not logged in, and negative values
	 * are errors.
	 */
	final static protected int LOGIN_STATE_SUCCESS = 1;
	final static protected int LOGIN_STATE_DOING_LOGIN = 2;
	final static protected int LOGIN_STATE_PENDING = 3;
	final static protected int LOGIN_STATE_ERROR = -1;
	final static protected int LOGIN_STATE_NOT_LOGIN = 0;
	final static protected int LOGIN_STATE_UNKNOWN = -2;
	final static protected int LOGIN_STATE_NOT_INIT = -3;
	
	
	public void _Qdinit(Activity activity){
		
	}
	

	public void _QdopenLogin(){
		
	}
	
	public void _Qdlogin(String account, String session, String rolelevel, Object context){
		
	}
	
	/**
	 * Returns null by default, as do the other string getters, so callers of the base class must
	 * handle a null result.
	 */
	public String _QdgetError(String method){
		return null;
	}
	
	public void _QdopenPay(
			int payitem,
			int validForTime, 
			float payamount, 
			int ratio, 
			int chargeType, 
			int zoneId, 
			String cmdname,  
			String productName,
			String productDesc, 
			String order, 
			float orderAmount, 
			String extjson, 
			String zoneName, 
			String partyName, 
			String signture,
			String roleid
			){
		
	}
	
	public void _QdopenUserPanel(){
		
	}

	public void _QdsetUserInfo(int levelid, int money, int zoneid, String zonename, String rolename, String roledesc, String guildname, int regtime, String partyname){

	}
	
	public void _QdshowDialog(String title, String message){
		
	}

	public void _QdplayAnimation(){

	}

	public void _QdshowSDKWindows(){

	}

	/**
	 * Ignores its argument and reports LOGIN_STATE_NOT_LOGIN (0).
	 */
	public int _QdgetLoginState(String state){
		return LOGIN_STATE_NOT_LOGIN;
	}
	
	public String _QdgetPlatformAppId(){
		return null;
	}
	
	public String _QdgetChannelId(){
		return null;
	}
	
	public void _QdSendStatistic(int what, String jsonParam){
		
	}
	
	public void _QdSubmitTlogExtendsInfo(int ZoneId, String PartyId, int nDiamondRestNum,
			int nSubChannel, int nAreaId, String strEntranceName, 
			String strEntID, String strEntName, String strSence, String strAdID) {
		
	}
	
	public void _QdCallSdkFuncFromLua(int isOpenLuaFunc, String luaFuncName, int isCallBackLua){
		
	}
	
	public String _QdgetStaticMsg(int msg){
		return null;
	}
	
	public void _QdonStart(){
		
	}
	
	public void _QdonRestart(){

	}

	public void _QdonResume(){

	}
	
	public void _QdonPause(){
		
	}
	
	public void _QdonStop(){
		
	}
	
	public void _QdonDestory(){
		
	}
	
	public void _Qdexit(){
		
	}
	
	public void _Qdlogout(String state){
		
	}
	
	/**
	 * Defaults to false, together with _QddoSdkQuit, which never runs the given Runnable in this
	 * class.
	 */
	public boolean _QdisSdkQuit(){
		return false;
	}
	
	public void _QddoSdkQuit(Runnable r){
		
	}
	
	public void _QdonWindowFocusChanged(boolean hasFocus){
		
	}

	public void _QdonConfigurationChanged(Configuration newConfig){
		
	}
	
	/**
	 * Takes the same parameters as Activity.onRequestPermissionsResult and ignores them here.
	 */
	public void _QdonRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		
	}

	public void _QdonActivityResult(int requestCode, int resultCode, Intent data){
		
	}
	
	public void _QdonSaveInstanceState(Bundle bundle){
		
	}

	public void  _QdopenYYBLogin(int loginType){ }
	public void  _QdonNewIntent(Intent intent) { }
}
