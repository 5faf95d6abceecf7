/*
 * Receives calls from page JavaScript, registered as "native" by GameWebView, and turns each one
 * into an android.os.Message for the Handler set through setHandler. Most methods go through
 * dispatchMessage, which packs the JavaScript callback name and a payload into a Bundle and tags
 * the message with a per-method what code. Four methods send a bare message carrying only the
 * code. The Handler tells calls apart solely by what, so each code must stay in step with the
 * receiving side. Bridge methods run on a WebView background thread, and the Handler moves the
 * work onto its own looper's thread.
 */
package app.game.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

public class JsBridge{
	/**
	 * Log tag shared by every bridge call's log line.
	 */
	public static final String TAG = "sgcgz";
	public Context context= null;
	/**
	 * Null until setHandler; dispatchMessage silently drops calls while it is null.
	 */
	public Handler handler = null;
	public JsBridge(Context context) {
		this.context = context;
	}

	@JavascriptInterface
	public void switchAccount(String callback, String object){
		GameHelper.log(TAG, "--on Android switchAccount");
		dispatchMessage(callback, object, 4);
	}

	@JavascriptInterface
	public void deleteAccount(String callback, String object){
		GameHelper.log(TAG, "--on Android deleteAccount");
		dispatchMessage(callback, object, 5);
	}
	@JavascriptInterface
	public void sendEmail(String callback, String msg){
		GameHelper.log(TAG, "--on Android sendEmail info:"+msg);
		dispatchMessage(callback, msg, 32);
	}
	@JavascriptInterface
	public void exitGame(String callback){
		GameHelper.log(TAG, "--on Android exitGame:");
		Message message = Message.obtain();
		message.what = 25;
		handler.sendMessage(message);
	}
	@JavascriptInterface
	public void pay(String callback, String object){
		GameHelper.log(TAG, "--on Android pay:"+object);
		dispatchMessage(callback, object, 6);
	}

	@JavascriptInterface
	public void splashFinish(String callback, String object){
		GameHelper.log(TAG, "--on Android splashFinish ");
		dispatchMessage(callback, object, 7);
	}

	@JavascriptInterface
	public void appinfo(String callback, String object){
		GameHelper.log(TAG, "--on Android appinfo: "+object);
		dispatchMessage(callback, object, 8);
	}

	@JavascriptInterface
	public void urlBase(String callback,String object){
		GameHelper.log(TAG, "--on Android baseUrl: "+object);
		dispatchMessage(callback, object, 9);
	}
	@JavascriptInterface
	public void md5Cfg(String callback, String object){
		GameHelper.log(TAG, "--on Android md5Cfg ");
		dispatchMessage(callback, object, 10);
	}

	@JavascriptInterface
	public void clearLResCache(String callback){
		GameHelper.log(TAG, "--on Android clearLResCache ");
		dispatchMessage(callback, null, 11);
	}

	@JavascriptInterface
	public void codeCfg(String callback, String object){
		GameHelper.log(TAG, "--on Android codeCfg:"+object);
		dispatchMessage(callback, object, 12);
	}

	@JavascriptInterface
	public void getClipboarTxt(String callback){
		dispatchMessage(callback, null, 13);
	}

	@JavascriptInterface
	public void setClipboarTxt(String callback, String object){
		dispatchMessage(callback, object, 14);
	}

	@JavascriptInterface
	public void analysisLogEvent(String callback, String object){
		GameHelper.log(TAG, "--on Android analysisLogEvent:"+object);
		dispatchMessage(callback, object, 15);
	}
	@JavascriptInterface
	public void shareMessage(String callback, String object){
		GameHelper.log(TAG, "--on Android shareMessage info:"+object);
		dispatchMessage(callback, object, 28);
	}
	@JavascriptInterface
	public void login(String callback, String object) {
		GameHelper.log(TAG, "--on Android login");
		dispatchMessage(callback, object, 2);
	}

	@JavascriptInterface
	public void logout(String callback, String data) {
		GameHelper.log(TAG, "--on Android SdkLogout");
		dispatchMessage(callback, data, 3);
	}

	public void setHandler(Handler handler){
		this.handler = handler;
	}

	@JavascriptInterface
	public void openURI(String callback, String url){
		GameHelper.log(TAG, "--on Android openURI:");
		dispatchMessage(callback, url, 27);
	}
	@JavascriptInterface
	public void closeUserCenter(String callback){
		GameHelper.log(TAG, "--on Android CloseUserCenter");
		Message message = Message.obtain();
		message.what = 24;
		handler.sendMessage(message);
	}

	@JavascriptInterface
	public void getGameVersion(String callback){
		GameHelper.log(TAG , "--on Android getGameVersion callback:"+callback);
		dispatchMessage(callback, "", 26);
	}

	@JavascriptInterface
	public String curLanguage(String callback, String object){
		GameHelper.log(TAG, "--on Android Language:"+object);
		dispatchMessage(callback, object, 23);
		return GameHelper.getLocalLanguage(context);
	}

	@JavascriptInterface
	public void rechargeProtoLoad(String callback, String jsonObject){
		GameHelper.log(TAG, "--on Android rechargeProtoLoad info:"+jsonObject);
		dispatchMessage(callback, jsonObject, 29);
	}

	@JavascriptInterface
	public void scoreHandle(String callback) {
		GameHelper.log(TAG, "--on Android scoreHandle ");
		Message message = Message.obtain();
		message.what = 30;
		handler.sendMessage(message);
	}

	@JavascriptInterface
	public void rechargeCompleted(String callback, String object) {
		GameHelper.log(TAG, "--on Android rechargeCompleted ");
		dispatchMessage(callback, object, 31);
	}
	@JavascriptInterface
	public void sdkWemixAuthorization(String callback, String object){
		GameHelper.log(TAG, "--on Android SdkWemixAuthorization info:"+object);
		dispatchMessage(callback, object, 43);
	}
	@JavascriptInterface
	public void sdkWemixGetCoinCount(String callback, String object){
		GameHelper.log(TAG, "--on Android sdkWemixGetCoinCount:"+object);
		dispatchMessage(callback, object, 40);
	}
	@JavascriptInterface
	public void sdkWemixExchangeCoinProp(String callback, String object){
		GameHelper.log(TAG, "--on Android sdkWemixExchangeCoinProp info:"+object);
		dispatchMessage(callback, object, 42);
	}
	@JavascriptInterface
	public void sdkWemixExchangeScoreCoin(String callback, String object){
		GameHelper.log(TAG, "--on Android sdkWemixExchangeScoreCoin info:"+object);
		dispatchMessage(callback, object, 41);
	}
	@JavascriptInterface
	public void sdkWemixGetAccount(String callback, String object){
		GameHelper.log(TAG, "--on Android sdkWemixGetAccount callback:"+callback);
		dispatchMessage(callback, object, 38);
	}

	@JavascriptInterface
	public void sdkWemixRefreshAccount(String callback, String jsonObject){
		GameHelper.log(TAG, "--on Android sdkWemixRefreshAccount:");
		dispatchMessage(callback, jsonObject, 39);
	}
	@JavascriptInterface
	public void SdkIncentiveAdWatch(String callback, String jsonObject){
		GameHelper.log(TAG, "--on Android SdkIncentiveAdWatch:"+jsonObject);
		dispatchMessage(callback, jsonObject, 37);
	}

	@JavascriptInterface
	public void SdkAppraiseScore(String callback){
		GameHelper.log(TAG, "--on Android SdkAppraiseScore:");
		dispatchMessage(callback, "", 36);
	}
	@JavascriptInterface
	public void choosePayType(String callback, String info){
		GameHelper.log(TAG, "--on Android choosePayType:"+info);
		dispatchMessage(callback, info, 35);
	}
	@JavascriptInterface
	public void preLoadProduct(String callback){
		GameHelper.log(TAG, "--on Android preLoadProduct");
		Message message = Message.obtain();
		message.what = 34;
		handler.sendMessage(message);
	}
	@JavascriptInterface
	public void loadSysSubscribe(String callback, String info){
		GameHelper.log(TAG, "--on Android loadSysSubscribe:");
		dispatchMessage(callback, null, 33);
	}
	/**
	 * Keys are "callback" and "info". For example, pay("onPay", "{...}") yields what 6 with
	 * callback "onPay" and info "{...}". Message.obtain reuses pooled messages instead of
	 * allocating new ones.
	 */
	public final void dispatchMessage(String callback, String data, int what)
	{
		if(handler == null) {
			return;
		}
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putString("callback", callback);
		bundle.putString("info", data);
		msg.what = what;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	/**
	 * May return null; GameWebView.getHandler then falls back to its own handler.
	 */
	public Handler getHandler() {
		return handler;
	}
}
