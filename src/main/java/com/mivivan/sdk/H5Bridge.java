/*
 * Exposes native calls to the page loaded in SdkWebView, which registers an instance under the
 * JavaScript name "native". Getter calls return JSON or strings built from the shared maps in
 * SDKGlobal. Action calls either hand work to GWSDK, the login helpers and SdkUtil, or post an
 * empty message with a numeric code to the Handler given through setmHandler, so that Handler's
 * owner reacts on its own thread. A login result from the page replaces the contents of
 * SDKGlobal.userInfo, which getLoginInfo, logout and UserInfo also read or clear. setmHandler must
 * be called before any call that posts a message, and the context must be an Activity for
 * loginResult's failure path and for captureImage.
 */
package com.mivivan.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.mivivan.sdk.Util.FacebookLogin;
import com.mivivan.sdk.Util.GoogleLogin;
import com.mivivan.sdk.Util.SdkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * h5映射接口
 *
 */
public class H5Bridge {

    /**
     * Device JSON is built on the first device() call and reused after that; because it is static,
     * every bridge in the process shares it.
     */
    public static String deviceInfo;
    /**
     * Receives the codes posted by loginResult, closeUserCente, logout, payResult, zfBackBtn and
     * closeZfBackBtn; it stays null until setmHandler is called, and those calls would throw
     * before then.
     */
    public Handler mHandler=null;
    private Context mContext=null;


    // 去除构造函数
    private  H5Bridge(){

    }

    public H5Bridge(Context context){
        SdkUtil.LogInfo("Instancse H5Bridge");
        this.mContext= context;
    }
    public void setmHandler(Handler h){
        this.mHandler = h;
    }
    /**
     *
     * 初始化
     */
    @JavascriptInterface
    public String htmlInit() {
        // 先获取语言
        SdkUtil.LogInfo("onclick htmlInit");
        SdkUtil.getLocalLanguage(this.mContext);
        JSONObject jo = new JSONObject(SDKGlobal.initInfo);
        SdkUtil.LogInfo("htmlInit >>>:"+jo.toString());
        return jo.toString();
    }

    @JavascriptInterface
    public  void  facebookLogin(){
        SdkUtil.LogInfo("onclick facebookLogin");
        FacebookLogin.getInstance().login();
    }
    @JavascriptInterface
    public void googleLogin() {
        SdkUtil.LogInfo("onclick googleLogin");
        GoogleLogin.getInstance().login();
    }
    @JavascriptInterface
    public String getLoginInfo() {
        SdkUtil.LogInfo("onclick getLoginInfo:" + new JSONObject(SDKGlobal.userInfo).toString());
        return new JSONObject(SDKGlobal.userInfo).toString();
    }
    @JavascriptInterface
    public void accountRegisterResult(String registerAccount, String method, String isSuccess){
        SdkUtil.LogInfo("onclick accountRegisterResult:"+method+" isSuccess:"+isSuccess);
        // Only a null method stops the report; org.json's put drops a key whose value is null, so
        // a null account or isSuccess is left out of the JSON.
        if(method==null){
            SdkUtil.LogInfo("method  参数为空");
            return;
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("account",registerAccount);
            jo.put("method",method);
            jo.put("platform","sdkplatform");
            jo.put("isSuccess",isSuccess);
            GWSDK.getInstance().dataStatisticRegistAccount(this.mContext,jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @JavascriptInterface
    public void loginResult(String info){
        SdkUtil.LogInfo("onclick loginResult:"+info);
        // With no listener there is nobody to tell, so the call returns before userInfo is
        // touched.
        if(GWSDK.getInstance().mSdkListener==null){
            SdkUtil.LogErr("loginResult","mSdkListener is null");
            return;
        }
        // This is a plain substring test, so any text containing both words passes here and is
        // then parsed. A null or incomplete payload reports code 10002 to the listener.
        // JavascriptInterface calls arrive on a WebView background thread, which is why the
        // listener is reached through the UI thread, and that step needs mContext to be an
        // Activity.
        if(info==null||(!info.contains("status"))||(!info.contains("data"))){
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GWSDK.getInstance().mSdkListener.loginResult(10002,"登陆失败");
                }
            });
            return;
        }
        try {
            JSONObject jo = new JSONObject(info);
            // A status other than 1 returns without telling the listener and leaves userInfo as it
            // was.
            if(jo.getInt("status") !=1){
                SdkUtil.LogErr("loginResult","status != 1");
                return;

            }
            // userInfo is emptied first so that keys from an earlier login do not survive. Each
            // data value is stored in its string form, so {"user_id":42} is stored as "42".
            SDKGlobal.userInfo.clear();
            JSONObject joData = jo.getJSONObject("data");
            for (Iterator<String> iterator = joData.keys(); iterator.hasNext();) {
                String key = iterator.next();
                SDKGlobal.userInfo.put(key,joData.getString(key));
            }
            SdkUtil.LogInfo("loginResult userInfo:"+SDKGlobal.userInfo.toString());
            // If data has no session entry, get throws JSONException; userInfo then keeps the
            // copied values, but nothing is saved and 10003 is not sent.
            SdkUtil.setSharedPreferencesData(mContext, "sdkSession", (String)joData.get(SDKGlobal.SESSION));
            // 10003 is posted only after userInfo and the saved session are both in place.
            mHandler.sendEmptyMessage(10003);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    @JavascriptInterface
    public String getSdkOrderId(){
        return GWSDK.getInstance().getXcpid();
    }
    @JavascriptInterface
    public void closeUserCente(){
        Log.d("GWSDK","!!!关闭个人中心界面");
        mHandler.sendEmptyMessage(10015);
    }
    @JavascriptInterface
    public void logout(){
        // userInfo is cleared before the message is posted, so any read made once the handler runs
        // finds no logged-in user.
        SDKGlobal.userInfo.clear();
        mHandler.sendEmptyMessage(100016);
    }
    @JavascriptInterface
    public void payResult(){
        SdkUtil.LogInfo("onclick payResult");
        // The SDK is told of the payment result before the view gets code 10007.
        GWSDK.getInstance().h5PayResult();
        mHandler.sendEmptyMessage(10007);
    }
    @JavascriptInterface
    public String getBgBase64(){
        SdkUtil.LogInfo("onclick getBgBase64()");
        InputStream is = null;
        byte[] bt = null;
        try {
            is = this.mContext.getResources().getAssets().open("h5bg.jpg");
            if(is == null) return null;
            // The whole asset is read in one call into a buffer sized by available().
            bt = new byte[is.available()];
            is.read(bt);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT breaks its output into lines, so the newlines are stripped to keep the
        // data URI on one line. Each 3 bytes become 4 characters, so a 30000-byte image gives a
        // 40000-character payload before the prefix.
        byte[] encode = Base64.encode(bt, Base64.DEFAULT);
        SdkUtil.LogInfo("len:"+encode.length);
        return  ("data:image/jpeg;base64,"+ new String(encode)).replace("\n","");
    }

    @JavascriptInterface
    public String device() {
        SdkUtil.LogInfo("onclick device");
        // The map is built only once, so a change in network type after the first call does not
        // show in later results.
        if(deviceInfo==null){
            Map<String, Object> deviceMap = new HashMap<>();
            deviceMap.put("os", SDKGlobal.PLATFORM_OS);
            deviceMap.put("serial", SdkUtil.getSerial());
            deviceMap.put("device_id", SdkUtil.getDeviceID());
            deviceMap.put("uuid", SdkUtil.getUuid(this.mContext));
            deviceMap.put("network", SdkUtil.getAPNType());
            deviceMap.put("screen", SdkUtil.getDisplayMetrics());
            deviceMap.put("device_name", SdkUtil.getSystemModel());
            deviceMap.put("system_name", SdkUtil.getSystemName());
            deviceMap.put("app_version", SdkUtil.getLocalVersion(this.mContext));
            deviceInfo = SdkUtil.Map2Json(deviceMap);
        }
        SdkUtil.LogInfo("call device =", deviceInfo);
        return deviceInfo;
    }
    @JavascriptInterface
    public void zfBackBtn(){
        mHandler.sendEmptyMessage(10011);
    }
    @JavascriptInterface
    public void closeZfBackBtn(){
        mHandler.sendEmptyMessage(10012);
    }


    @JavascriptInterface
    public void captureImage() {
        // The context is cast to Activity, so this bridge must have been created with one.
        SdkUtil.captureImage((Activity) this.mContext);
    }

}
