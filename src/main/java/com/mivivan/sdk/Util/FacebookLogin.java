/*
 * Signs users in with Facebook and trades the Facebook user id and access token for an SDK session
 * from the backend. facebookLoginInit stores the context and listener, and init registers the
 * login callbacks and a token tracker. login starts the Facebook login once SDKGlobal.isActivity
 * turns false, and the results come back through androidOnActivityResult, which feeds the callback
 * manager. A successful login leads to facebookExchangeAccount, which posts signed parameters on
 * GWSDK's thread pool and fills SDKGlobal.userInfo from the reply; cancel and error fall back to
 * the web view login. The single shared instance holds the context, the listener and the last
 * Facebook credentials.
 */
package com.mivivan.sdk.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.mivivan.sdk.GWSDK;
import com.mivivan.sdk.Listener.ISDKListener;
import com.mivivan.sdk.SDKGlobal;
import com.mivivan.sdk.UserInfo;

import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin {

    private static FacebookLogin instance;
    private Context mContext = null;
    private ISDKListener mSdkListener = null;
    private CallbackManager facebooCallbackManager = null;
    private AccessToken facebooAccessToken = null;
    private String facebookUid = null;
    private String facebookToken = null;

    //同步 单例模式 为了防止出现两个线程访问单例对象
    synchronized public static FacebookLogin getInstance() {
        if (instance == null) {
            instance = new FacebookLogin();
        }
        return instance;
    }

    private FacebookLogin() {
    }

    /**
     * Must run before init and login, which both use mContext; login also casts it to Activity.
     */
    public void facebookLoginInit(Context context, ISDKListener sdkListener) {
        mContext = context;
        mSdkListener = sdkListener;
    }

    /**
     * Must run before androidOnActivityResult, which uses the callback manager created here
     * whenever Facebook login is enabled.
     */
    public void init() {
        SdkUtil.LogInfo("intFacebook");
        FacebookSdk.sdkInitialize(mContext, new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                SdkUtil.LogInfo("intFacebook  onInitialized");
            }
        });

        facebooCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(facebooCallbackManager,
                new FacebookCallback<LoginResult>() {
                    // Stores the token and user id for the backend exchange; facebookUid is also
                    // what the token tracker compares against.
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        facebooAccessToken = loginResult.getAccessToken();
                        facebookToken = facebooAccessToken.getToken(); //服务器需要用的
                        facebookUid = facebooAccessToken.getUserId();  //服务器需要用的
                        facebookExchangeAccount();
                    }

                    @Override
                    public void onCancel() {
                        SdkUtil.LogInfo("onCancel");
                        GWSDK.getInstance().webViewLogin();
                    }

                    // On error the user sees the fb_login_error string resource, any Facebook
                    // session is logged out, and the web view login is offered instead.
                    @Override
                    public void onError(FacebookException exception) {
                        SdkUtil.LogInfo("onError:" + exception);
                        int stringIntId = SdkUtil.getResourseIdByName(mContext.getPackageName(), "string", "fb_login_error");
                        String valueString = mContext.getResources().getString(stringIntId);
                        Toast.makeText(mContext, valueString, Toast.LENGTH_LONG).show();
                        LoginManager.getInstance().logOut();
                        GWSDK.getInstance().webViewLogin();

                    }
                });

        //监听 Facebook token 的变化，账号异常或被注销时重新登录
        new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
                SdkUtil.LogInfo("intfacebookInfoChanged");
                // A token that switches to a user other than the one last logged in here shows the
                // fb_login_anomaly string, starts a new SDK login, then logs out of Facebook. This
                // check cannot fire until a successful login has set facebookUid.
                if (oldAccessToken != null && currentAccessToken != null && facebookUid != null && !facebookUid.equals(currentAccessToken.getUserId())) {
                    int stringIntId = SdkUtil.getResourseIdByName(mContext.getPackageName(), "string", "fb_login_anomaly");
                    String valueString = mContext.getResources().getString(stringIntId);
                    Toast.makeText(mContext, valueString, Toast.LENGTH_LONG).show();
                    GWSDK.getInstance().login();
                    LoginManager.getInstance().logOut();

                } else if (oldAccessToken == null) {
                    SdkUtil.LogInfo("oldAccessToken==null");

                } else if (currentAccessToken == null) {
                    GWSDK.getInstance().login();
                    LoginManager.getInstance().logOut();
                    SdkUtil.LogInfo("currentAccessToken==null");

                }
            }
        };


    }

    /**
     * Sends a broadcast with this action, then on a new thread sleeps one second and keeps
     * sleeping while SDKGlobal.isActivity is true. Only then does the Facebook login start, so it
     * begins at least one second after the call. mContext must be an Activity for the cast.
     */
    public void login() {
        SdkUtil.LogInfo("SDK_Facebook_Login");
        Intent intent = new Intent("com.mivivan.action.rmSDKActivityBroadcast");
        mContext.sendBroadcast(intent);


        new Thread(new Runnable() {
            @Override
            public void run() {
                do {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (SDKGlobal.isActivity);

                LoginManager.getInstance().logInWithReadPermissions((Activity) mContext, Arrays.asList("public_profile"));
            }
        }).start();

    }

    private void facebookExchangeAccount() {
        SdkUtil.LogInfo("[exchangeAccount]");
        // TreeMap keeps the keys sorted: app_id, promote, time, token, uid. time is in seconds, so
        // 1,234,567 ms becomes "1234".
        TreeMap<String, String> data = new TreeMap<String, String>();

        data.put("app_id", SDKGlobal.appInfo.get(SDKGlobal.APP_ID));
        data.put("uid", facebookUid);
        data.put("token", facebookToken);
        data.put("time", String.valueOf(System.currentTimeMillis() / 1000));

        if (SDKGlobal.promote != null) {
            data.put("promote", SDKGlobal.promote);
        }

        // The signature is computed over the other fields with the app key and only then added, so
        // it never covers itself.
        String sign = SdkUtil.generateMd5(data, SDKGlobal.appInfo.get(SDKGlobal.APP_KEY));
        data.put("sign", sign);


        // The network call and every listener callback below run on a pool thread, not the UI
        // thread.
        GWSDK.threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String result = SdkUtil.sendPost("https://api.sdkservice.example/api/v1/user/login/facebook", data, 3);

                SdkUtil.LogInfo("result--Facebook exchangeAccount:", result);
                // A substring check guards parsing; a null reply or one lacking either word
                // reports 10004 without being parsed.
                if (result != null && result.contains("status") && result.contains("data")) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);

                        int status = jsonObject.getInt("status");
                        // Any status other than 1 reports 10002 to the listener and leaves
                        // SDKGlobal.userInfo untouched.
                        if (status != 1) {
                            mSdkListener.loginResult(10002, "Facebook exchangeAccount error (errorCode:1004)");
                            SdkUtil.LogInfo("Facebook exchangeAccount error (errorCode:1004)");
                            return;
                        }

                        // userInfo is emptied and refilled with every field of data, each
                        // converted to its string form by getString.
                        SDKGlobal.userInfo.clear();
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        Iterator<String> it = dataJson.keys();
                        String key = "";
                        while (it.hasNext()) {
                            key = it.next();
                            SDKGlobal.userInfo.put(key, dataJson.getString(key));
                        }

                        //将session缓存
                        SdkUtil.setSharedPreferencesData(mContext, "sdkSession", (String) dataJson.get("session"));

                        //账号注册的统计
                        if ("1".equals(UserInfo.isNewUser())) {
                            JSONObject accountJsonObject = new JSONObject();
                            accountJsonObject.put("account", UserInfo.getUID());            //uid号
                            accountJsonObject.put("method", "account");    //注册方式
                            accountJsonObject.put("platform", "facebook");
                            accountJsonObject.put("isSuccess", 1);
                            GWSDK.getInstance().dataStatisticRegistAccount(mContext, accountJsonObject.toString());
                        }

                        GWSDK.getInstance().sdkLoginSuccess();
                        SdkUtil.LogInfo("Facebook login success");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        SdkUtil.LogInfo("Exception:Facebook login exchangeAccount result not is json string");
                        mSdkListener.loginResult(10004, "Facebook登陆失败(errorCode:-1005)");
                        SdkUtil.LogInfo("Facebook exchangeAccount error (errorCode:1005)");
                        return;
                    }

                } else {
                    mSdkListener.loginResult(10004, "Facebook登陆失败(errorCode:-1006)");
                    SdkUtil.LogInfo("Facebook exchangeAccount error (errorCode:1006)");
                    return;
                }
            }
        });

    }

    public void androidOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only when the init info flag for Facebook login is "1"; otherwise
        // this method does nothing.
        if ("1".equals(SDKGlobal.initInfo.get(SDKGlobal.LOGIN_FACEBOOK))) {
            facebooCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }


    public void androidOnCreate(Context context) {
    }
}
