/*
 * Signs users in with Google and trades the Google ID token for an SDK session from the backend.
 * googleLoginInit stores the context and listener, and androidOnCreate builds the sign-in client
 * when a client id is found in the application meta-data. login launches the Google sign-in
 * activity, whose result comes back through androidOnActivityResult to handleGoogleSignInResult;
 * that method takes the ID token and calls googleExchangeAccount. The exchange posts signed
 * parameters on GWSDK's thread pool and fills SDKGlobal.userInfo from the reply, while a failed
 * sign-in falls back to the web view login.
 */
package com.mivivan.sdk.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.mivivan.sdk.GWSDK;
import com.mivivan.sdk.Listener.ISDKListener;
import com.mivivan.sdk.SDKGlobal;
import com.mivivan.sdk.UserInfo;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLogin {


    private static GoogleLogin instance;
    private Context mContext = null;
    private ISDKListener mSdkListener = null;
    private String googleToken = null;
    /**
     * Stays null until androidOnCreate finds a client id; while it is null, login shows a failure
     * toast instead of starting sign-in.
     */
    GoogleSignInClient mGoogleSignInClient = null;

    //同步 单例模式 为了防止出现两个线程访问单例对象
    synchronized public static GoogleLogin getInstance() {
        if (instance == null) {
            instance = new GoogleLogin();
        }
        return instance;
    }

    private GoogleLogin() {

    }

    /**
     * Must run before login and androidOnCreate, which read mContext; login also casts it to
     * Activity.
     */
    public void googleLoginInit(Context context, ISDKListener sdkListener ) {
        mContext = context;
        mSdkListener = sdkListener;
    }

    public void login() {
        SdkUtil.LogInfo("SDK_Google_Login googleOAuthClientId");

        Intent intent = new Intent("com.mivivan.action.rmSDKActivityBroadcast");
        mContext.sendBroadcast(intent);

        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
        // An account that is already signed in is signed out and then revoked; both steps are
        // asynchronous, and the sign-in intent below is started without waiting for them.
        if (account != null) {
            signOut();
        }

        if (mGoogleSignInClient!=null) {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();

            // 20003: Google 登录的 requestCode
            ((Activity) mContext).startActivityForResult(signInIntent, SDKGlobal.Google_SIGN_IN);
        }else {
            int stringIntId = SdkUtil.getResourseIdByName(mContext.getPackageName(), "string", "sdk_login_fail");
            String valueString = mContext.getResources().getString(stringIntId);
            Toast.makeText(mContext, "Google "+valueString, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Revocation starts only after sign-out completes; both listeners are tied to the Activity,
     * and the Tasks API removes such listeners when that Activity stops.
     */
    private void signOut() {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener((Activity)mContext, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        SdkUtil.LogInfo(" 已经清除google帐户连接到该应用");
                        revokeAccess();
                    }
                });
    }

    /**
     * The completion result is ignored, so a failed revoke is neither logged nor reported.
     */
    private void revokeAccess() {
        mGoogleSignInClient.revokeAccess()
                .addOnCompleteListener((Activity)mContext, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
    }


    public void androidOnCreate(Context context) {
       // Reads the client id from application meta-data through SdkUtil; a null or empty value
       // leaves mGoogleSignInClient null.
       String GoogleID = (String) SdkUtil.readMetaDataFromApplication(context,SDKGlobal.GOOGLE_CLIENT_ID);
        if (GoogleID!=null&&GoogleID.length()>0){
            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestId()
                    .requestIdToken(GoogleID)
                    .build();

            // Build a GoogleSignInClient with the options specified by gso.
            mGoogleSignInClient = GoogleSignIn.getClient(context, gso);

        } else {
            // This branch reads resources through mContext, so googleLoginInit must have run
            // first, while the toast uses the passed context.
            int stringIntId = SdkUtil.getResourseIdByName(mContext.getPackageName(), "string", "google_client_invalid");
            String valueString = mContext.getResources().getString(stringIntId);
            Toast.makeText(context, valueString, Toast.LENGTH_SHORT).show();
        }
    }

    public void androidOnActivityResult(int requestCode, int resultCode, Intent data) {
        try {

            //用于谷歌登陆
            if (requestCode == SDKGlobal.Google_SIGN_IN) {
                SdkUtil.LogErr("onActivityResult requestCode : SDKGlobal.Google_SIGN_IN");

                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleGoogleSignInResult(task);

            }

        }
        catch(Exception e) {
            SdkUtil.LogInfo("!!! 1Exception e = " +  e.toString());
        }
    }


    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, and that sends
            // the user to the web view login; on success the ID token is kept for the exchange.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            googleToken = account.getIdToken();
            Log.i("sdkdev","用户名是:"+account.getDisplayName());
            Log.i("sdkdev","用户email是:"+account.getEmail());
            Log.i("sdkdev","用户头像是:"+account.getPhotoUrl());
            Log.i("sdkdev","用户Id是:"+account.getId());

            googleExchangeAccount();
        } catch (ApiException e) {
            GWSDK.getInstance().webViewLogin();
            SdkUtil.LogInfo( "handleSignInResult ApiException:"+e.toString());

            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            SdkUtil.LogInfo("signInResult:failed code=" + e.getStatusCode());
        }
    }

    private void googleExchangeAccount() {
        SdkUtil.LogInfo("[googleExchangeAccount]");
        // TreeMap keeps the keys sorted: app_id, promote, time, token. Unlike the Facebook
        // exchange, no uid is sent. time is in seconds, so 12,345,678 ms becomes "12345".
        TreeMap<String, String> data = new TreeMap<String, String>();

        data.put("app_id",SDKGlobal.appInfo.get(SDKGlobal.APP_ID));
        data.put("token",googleToken);
        data.put("time",String.valueOf(System.currentTimeMillis() / 1000));

        if(SDKGlobal.promote!=null)
        {
            data.put("promote",SDKGlobal.promote);
        }

        // The signature covers the fields above with the app key and is computed before sign
        // itself is added.
        String sign = SdkUtil.generateMd5(data, SDKGlobal.appInfo.get(SDKGlobal.APP_KEY));
        data.put("sign", sign);

        // The post and every listener callback below run on a pool thread; data is read there
        // after this method has returned.
        GWSDK.threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String result = SdkUtil.sendPost("https://api.sdkservice.example/api/v1/user/login/google", data, 3);

                SdkUtil.LogInfo("result--Google exchangeAccount:", result);
                // A reply without both words, including a null reply, reports 10002 with the text
                // "Google" and is not parsed.
                if (result != null && result.contains("status") && result.contains("data")) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);

                        int status = jsonObject.getInt("status");
                        // A status other than 1 reports 10002 and leaves SDKGlobal.userInfo as it
                        // was.
                        if (status != 1) {
                            mSdkListener.loginResult(10002, "Google exchangeAccount error (errorCode:1004)");
                            SdkUtil.LogInfo("Google exchangeAccount error (errorCode:1004)");
                            return;
                        }

                        // userInfo is emptied and refilled with every field of data, each in its
                        // string form.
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
                            accountJsonObject.put("method", "acount");    //注册方式
                            accountJsonObject.put("platform", "google");
                            accountJsonObject.put("isSuccess", 1);
                            GWSDK.getInstance().dataStatisticRegistAccount(mContext, accountJsonObject.toString());
                        }

                        GWSDK.getInstance().sdkLoginSuccess();
                        SdkUtil.LogInfo("Google login success");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        SdkUtil.LogInfo("Exception:Google exchangeAccount result not is json string");
                        mSdkListener.loginResult(10002, "Google登陆失败");
                        SdkUtil.LogInfo("Google exchangeAccount error");
                        return;
                    }

                } else {
                    mSdkListener.loginResult(10002, "Google");
                    SdkUtil.LogInfo("Google exchangeAccount error");
                    return;
                }
            }
        });
    }

}
