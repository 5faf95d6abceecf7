/*
 * Handles Facebook sign-in and trades the Facebook token for a game-server session. The singleton
 * is first given a context and callback through init. registerCallbacks then creates the
 * CallbackManager, the login callbacks, a token tracker and the account helper, and the host
 * activity must forward onActivityResult so results reach that manager. login logs out any old
 * Facebook session, sends a broadcast, waits for sdkActivityActive to clear, and then starts the
 * read-permission login. On success, exchangeAccount posts a signed request on the executor,
 * stores the returned session in SdkConstants and shared preferences, and reports through the
 * callback.
 */
package app.sdk.facebook;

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

import app.core.ApiUrls;
import app.core.SdkConstants;
import app.game.sdk.account.FacebookAccountHelper;
import app.callback2.ResultCallback;
import app.sdk.core.SdkUtil;

import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin {

	/**
	 * A lazily created singleton. getInstance is synchronized so two threads cannot both create
	 * one.
	 */
	public static FacebookLogin instance;
	/**
	 * Must be set through init before registerCallbacks or login, which read it. login and the
	 * error toasts need it to be an Activity.
	 */
	public Context context = null;
	public ResultCallback callback = null;
	public CallbackManager callbackManager = null;
	public AccessToken accessToken = null;
	/**
	 * userId and token come from the latest successful login and are sent by exchangeAccount. The
	 * token tracker compares userId against each new token.
	 */
	public String userId = null;
	public String token = null;
	public FacebookAccountHelper helper = null;
	public AccessTokenTracker accessTokenTracker = null;

	public static synchronized FacebookLogin getInstance() {
		if (instance == null) {
			instance = new FacebookLogin();
		}
		return instance;
	}

	public void registerCallbacks() {
		SdkUtil.logDebug("intFacebook");
		// A fresh manager is created on each call, and onActivityResult forwards to whichever one
		// was created last.
		callbackManager = CallbackManager.Factory.create();
		// 向client注册一个FacebookLogin_callback，用来触发login的回调
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			public void onSuccess(LoginResult loginResult) {
				// The token and user id are stored in fields before exchangeAccount runs, because
				// that method reads them from there.
				accessToken = loginResult.getAccessToken();
				token = accessToken.getToken();
				userId = accessToken.getUserId();
				exchangeAccount();
			}

			@Override
			public void onCancel() {
				// Cancelling returns the user to the SDK login screen instead of reporting a
				// failure.
				SdkUtil.logDebug("onCancel");
				GWSDK.getInstance().openLoginActivity();
			}

			@Override
			public void onError(FacebookException e) {
				// The string resource is looked up by name at runtime. The Facebook session is
				// cleared before the login screen reopens.
				SdkUtil.logDebug("onError:" + e);
				int id1 = context.getResources().
						getIdentifier("fb_login_error", "string", context.getPackageName());
				Toast.makeText(context, context.getResources().
						getString(id1), Toast.LENGTH_LONG).show();
				LoginManager.getInstance().logOut();
				GWSDK.getInstance().openLoginActivity();
			}
		});
		// 添加token改变的监听
		// A tracker from an earlier call is stopped first, so listeners do not pile up.
		if (accessTokenTracker != null) {
			accessTokenTracker.stopTracking();
		}
		accessTokenTracker = new AccessTokenTracker() {

			@Override
			public void onCurrentAccessTokenChanged(
					AccessToken oldAccessToken, AccessToken currentAccessToken) {
				// Three cases are handled. With no previous token (first login), it only logs. A
				// cleared token forces a logout. A token for a different user than the stored
				// userId shows a warning and logs out.
				SdkUtil.logDebug("intfacebookInfoChanged");
				if (oldAccessToken == null) {
					SdkUtil.logDebug("oldAccessToken==null");
				} else if (currentAccessToken == null) {
					LoginManager.getInstance().logOut();
					SdkUtil.logDebug("currentAccessToken==null");
				} else if (userId != null && !userId.equals(currentAccessToken.getUserId())) {

					int id = context.getResources().getIdentifier("fb_login_anomaly", "string", context.getPackageName());
					Toast.makeText(context, context.getResources().getString(id), Toast.LENGTH_LONG).show();
					LoginManager.getInstance().logOut();
				}
			}
		};
		// The helper is created only once, with the context and callback held at that moment, so
		// later init calls do not reach it.
		if (helper == null) {
			this.helper = new FacebookAccountHelper();
			helper.init(context, callback);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SdkUtil.logDebug("FacebookLogin"," androidOnActivityResult(), SDKGlobal.initInfo.get(SDKGlobal.LOGIN_FACEBOOK: "
						+ SdkConstants.loginFacebookKey + " , SDKGlobal.initInfo: "
						+ SdkConstants.pendingParams);
		// Results are forwarded only when the Facebook login switch in pendingParams is the string
		// "1", and only once registerCallbacks has created the manager.
		if ("1".equals(SdkConstants.pendingParams.get(SdkConstants.loginFacebookKey))) {
			if (callbackManager != null) {
				callbackManager.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public void release(Context context) {
	}

	public void init(Context context, ResultCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public final void exchangeAccount() {
		SdkUtil.logDebug("[exchangeAccount]");
		// Fields go into a TreeMap so they iterate in key order. sign is added last, so it is
		// computed over the other fields only.
		final TreeMap<String, String> params = new TreeMap();
		params.put("app_id", SdkConstants.requestParams.get(SdkConstants.appIdKey));
		params.put("uid", this.userId);
		params.put("token", this.token);
		// Unix time in seconds; for example, 5999 ms becomes 5.
		params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
		// promote is sent, and signed, only when a cached value exists.
		if(SdkConstants.cachedString != null) {
			params.put("promote", SdkConstants.cachedString);
		}
		params.put("sign", SdkUtil.signParams(params, SdkConstants.requestParams.get(SdkConstants.appKeyName)));
		GWSDK.executor.execute(new Runnable() {
			@Override
			public void run() {
				// Sent from the executor so the caller's thread is not held while waiting. The 3
				// is passed through as given.
				String result = SdkUtil.sendSignedRequest(
						ApiUrls.loginFacebookUrl(), params, 3);
				// 返回内容含会话凭证，只记录是否收到
				SdkUtil.logDebug("result--Facebook exchangeAccount:", String.valueOf(result != null));
				if (result != null && result.contains("status") && result.contains("data")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Any status other than 1 is reported as warning 10002 and clears
						// loginInProgress.
						if (jsonObject.getInt("status") != 1) {
							callback.onWarning(10002, "Facebook exchangeAccount error (errorCode:1004)");
							SdkConstants.loginInProgress=false;
							SdkUtil.logDebug("Facebook exchangeAccount error (errorCode:1004)");

						} else {
							// The fields of data replace the previous cachedParams contents.
							// Values are read with getString, so a missing userIdKey or sessionKey
							// throws into the JSON handler below.
							SdkConstants.cachedParams.clear();
							JSONObject data = jsonObject.getJSONObject("data");
							Iterator<String> keys = data.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								SdkConstants.cachedParams.put(key, data.getString(key));
							}
							// jsonParams maps each user id to its session and records lastUser.
							// The whole object is saved under userLoginInfo, and the session is
							// saved separately under sdkSession.
							SdkConstants.jsonParams.put(data.getString(SdkConstants.userIdKey),data.getString(SdkConstants.sessionKey));
							SdkConstants.jsonParams.put("lastUser", data.getString(SdkConstants.userIdKey));
							SdkUtil.putPrefValue(context, "userLoginInfo", SdkConstants.jsonParams.toString());

							SdkUtil.putPrefValue(context, "sdkSession",(String) data.get(SdkConstants.sessionKey));
							// When the new-user flag is "1", account, method, platform and
							// isSuccess are added to the response, and it is reported as a
							// registration.
							if("1".equals(UserSession.getNewUserFlag())){
								jsonObject.put("account", UserSession.getAccount());
								jsonObject.put("method", "account");
								jsonObject.put("platform", "facebook");
								jsonObject.put("isSuccess", 1);
								GWSDK.getInstance().notifyRegister(context,jsonObject.toString());
							}
							// Login success is announced before the callback receives 10003.
							GWSDK.getInstance().onLoginSuccess();
							if (callback != null) {
								callback.onWarning(10003, "登陆成功");
								SdkConstants.loginInProgress=false;
							}
							SdkUtil.logDebug("Facebook login success");
						}
					}catch (JSONException e) {
						// Invalid JSON or a missing field is reported as 10004 with code -1005.
						e.printStackTrace();
						SdkUtil.logDebug("Exception:Facebook login exchangeAccount result not is json string");
						callback.onWarning(10004, "Facebook登陆失败(errorCode:-1005)");
						SdkConstants.loginInProgress=false;
						SdkUtil.logDebug("Facebook exchangeAccount error (errorCode:1005)");
					}
				}else{
					// A null body, or one lacking status or data, is reported through onInfo
					// rather than onWarning, with code -1006.
					callback.onInfo(10004, "Facebook登陆失败(errorCode:-1006)");
					SdkUtil.logDebug("Facebook exchangeAccount error (errorCode:1006)");
				}
			}
		});
	}

	public void login(ResultCallback callback) {
		if (callback != null) {
			this.callback = callback;
		}
		// If the Facebook SDK is not initialized, the call only logs and returns, and the callback
		// is not invoked.
		if (!FacebookSdk.isInitialized()) {
			SdkUtil.logInfo("FacebookSdk init failed.");
			return;
		}
		// Clears any previous Facebook session so the login flow starts fresh.
		LoginManager.getInstance().logOut();
		SdkUtil.logDebug("SDK_Facebook_Login");
		Intent intentBroadcast = new Intent();
		// The broadcast with this action is sent first, and the thread below then waits on
		// sdkActivityActive.
		intentBroadcast.setAction("com.mivivan.action.rmSDKActivityBroadcast");
		this.context.sendBroadcast(intentBroadcast);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Polls once a second while sdkActivityActive is set, and waits at least one second even when
				// it is not. The login starts only after it clears.
				do {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				while(SdkConstants.sdkActivityActive);
				// Called from the polling thread, not the UI thread, and needs the context given
				// to init to be an Activity.
				LoginManager.getInstance().logInWithReadPermissions(
						(Activity) context,Arrays.asList("public_profile"));              //public_profile用于请求用户公开的信息
			}
		}).start();
	}

}
