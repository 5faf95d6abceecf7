/*
 * Signs a user in with Google by one of two paths and trades the result with a backend for an SDK
 * session. onCreate builds the GoogleSignInClient from a client id in manifest metadata, starts
 * Play Games and records whether the player is authenticated. loginWithGoogle launches the account
 * picker, whose result comes back through onActivityResult to handleSignInResult, which keeps the
 * ID token and calls exchangeGoogleAccount. loginGooglePgs asks Play Games for a server auth code,
 * signing in once if needed, and verifyGoogleCode posts it. Both backend calls run on
 * GWSDK.executor, refill SdkConstants.cachedParams, jsonParams and preferences, and report to
 * loginListener or errorListener.
 */
package app.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.callback2.ResultCallback;
import app.core.ApiUrls;
import app.core.SdkConstants;
import app.sdk.core.SdkUtil;

import com.mivivan.sdk.GWSDK;
import com.mivivan.sdk.SDKGlobal;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance hands out one shared object, so the listeners, tokens and clients that one call
 * stores are still there when the later asynchronous callbacks read them.
 */
public class GoogleLogin {

    public static final String TAG = "ycz";
    /**
     * Created lazily by getInstance.
     */
    public static GoogleLogin instance = null;
    /**
     * Set by onCreate and init. Every Play Games and sign-in call casts it to Activity, and it is
     * also used for broadcasts, resources and preferences, so it must be an Activity.
     */
    public Context context = null;
    /**
     * Stays null when onCreate finds no client id metadata; loginWithGoogle then shows a failure
     * toast instead of starting sign-in.
     */
    public GoogleSignInClient googleSignInClient = null;
    /**
     * One-time server auth code from Play Games, sent as "code" by verifyGoogleCode and only ever
     * logged masked.
     */
    public String authCode = null;
    public ResultCallback loginListener, errorListener = null;
    /**
     * ID token of the signed-in account; exchangeGoogleAccount sends it as "token" and leaves that
     * key out when it is null.
     */
    public String idToken = null;
    /**
     * Null until the Play Games check in onCreate completes, then true or false.
     */
    public Boolean isAuthenticated = null;
    // Set once a sign-in has led back to requestServerAuthCode in this login.
    public boolean authCodeRetried = false;

    // 玩家暱称
    public String playerName = "";
    /**
     * Created in onCreate; requestServerAuthCode uses it, so loginGooglePgs needs onCreate to have
     * run first.
     */
    public GamesSignInClient gamesSignInClient = null;

    /**
     * Synchronized so that two threads calling at the same time for the first time still create
     * only one instance.
     */
    public static synchronized  GoogleLogin getInstance() {
        if (instance == null)
            instance = new GoogleLogin();
        return instance;
    }


    // 基本API
    public void onCreate(Context c) {
        SdkUtil.logDebug(TAG, "androidOnCreate ");
        context = c;
        // The same metadata key is read again in requestServerAuthCode as the server client id for
        // Play Games.
        String googleOAuthClientId = (String) SdkUtil.getMetaData(c, SdkConstants.googleClientIdKey); //googleOAuthClientId
        // A missing or empty id only skips the sign-in client; Play Games is still initialised
        // below.
        if (googleOAuthClientId != null && googleOAuthClientId.length() > 0) {

            // requestIdToken with this id makes the returned account carry the ID token that
            // handleSignInResult later keeps for the backend exchange.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestId()
                    .requestIdToken(googleOAuthClientId)
                    .build();

            googleSignInClient = GoogleSignIn.getClient(c, gso);
        } else {
            // The string is looked up by name at runtime, so it must exist in the app's resources;
            // getIdentifier returns 0 when it does not.
            int resID = context.getResources().getIdentifier("google_client_invalid", "string",
                    context.getPackageName());
            Toast.makeText(c, context.getResources().getString(resID), Toast.LENGTH_SHORT).show();
        }

        // playGamesSdk
        PlayGamesSdk.initialize(c);
        // The cast throws ClassCastException unless c is an Activity.
        gamesSignInClient = PlayGames.getGamesSignInClient((Activity) c);
        // The listener is tied to the Activity, so it runs on the main thread and is dropped if
        // that Activity stops before the check finishes.
        gamesSignInClient.isAuthenticated()
                .addOnCompleteListener((Activity) c,
                        new OnCompleteListener<AuthenticationResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthenticationResult> task) {
                                // Extract the signed in account from the Task only if the sign in was successful.
                                isAuthenticated = task.isSuccessful() &&
                                        task.getResult().isAuthenticated();
                                // loggedIn and loginStarted are compared by reference against the Boolean
                                // constants, so only the cached Boolean.FALSE/TRUE instances
                                // match, not new Boolean objects.
                                if((SdkConstants.loggedIn == Boolean.FALSE) && (SdkConstants.loginStarted == Boolean.TRUE)){
                                    // If a login was started but has not finished, the login
                                    // screen opens once the authentication state is known.
                                    GWSDK.getInstance().openLoginActivity();
                                }
                                // isAuthenticated was just assigned a non-null value, so unboxing
                                // it cannot throw here.
                                if (isAuthenticated) {
                                    // The player name is loaded only for an authenticated player;
                                    // otherwise it is reset to empty.
                                    fetchPlayerName();
                                } else {
                                    playerName = "";
                                }
                            }
                        });
    }

    /**
     * Returns null if called before the Play Games check in onCreate has completed, so callers
     * must allow for null as well as true or false.
     */
    public Boolean isLoggedIn(){
        return isAuthenticated;
    }
    /**
     * Loads the current player's display name into playerName and, on success, sends a broadcast
     * so receivers know they can read it through getPlayerName.
     */
    public final void fetchPlayerName() {
        SdkUtil.logDebug("mContext："+context);
        PlayGames.getPlayersClient((Activity) context).getCurrentPlayer()
                .addOnCompleteListener((Activity) context,
                        new OnCompleteListener<Player>() {
                            @Override
                            public void onComplete(@NonNull Task<Player> task) {
                                // A failed task (offline, for one) has no player, and getResult
                                // would throw: the name is left empty instead.
                                if (task.isSuccessful()) {
                                    playerName = task.getResult().getDisplayName();
                                    // The intent carries no extras; receivers must call
                                    // getPlayerName to get the name.
                                    Intent onPgsLoginNameIntent = new Intent();
                                    onPgsLoginNameIntent.setAction("com.mivivan.action.pgsLoginName");
                                    context.sendBroadcast(onPgsLoginNameIntent);
                                } else {
                                    playerName = "";
                                }
                            }
                        });
    }
    // 初始化
    public void init(Context c, ResultCallback errorListener) {
        // Only stores the context and the error listener. It creates no clients, so onCreate is
        // still needed before any login call.
        context = c;
        this.errorListener = errorListener;
    }
    // 資料交換
    public final void exchangeGoogleAccount() {

        SdkUtil.logDebug("[googleExchangeAccount]");

        // A TreeMap keeps keys sorted, so params are iterated in the same alphabetical order
        // whatever order they were inserted in.
        final TreeMap<String, String> params = new TreeMap<>();
        params.put("app_id", SdkConstants.requestParams.get(SdkConstants.appIdKey));
        params.put("lang", SdkUtil.getLanguageCode(context));
        params.put("regin", SdkUtil.getCountryCode(context));
        if (idToken != null) {
            params.put("token", idToken);
        }
        // Unix time in seconds by integer division, for example 1700000000123 ms / 1000 =
        // 1700000000.
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        if (SdkConstants.cachedString != null) {
            params.put("promote", SdkConstants.cachedString);
        }
        // The sign is computed only after every other entry is in place; an entry added after this
        // line would not be covered by it.
        params.put("sign", SdkUtil.signParams(params, SdkConstants.requestParams.get(SdkConstants.appKeyName)));

        // The request and all listener callbacks below run on the executor thread, not the main
        // thread.
        GWSDK.executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = SdkUtil.sendSignedRequest(ApiUrls.loginGoogleUrl(), params, 3);
                SdkUtil.logDebug("result--Google exchangeAccount:", result);

                // This substring check runs before parsing. A body missing either word is handled
                // like a null result.
                if ((result != null) && result.contains("status") && result.contains("data")) {
                    try {
                        JSONObject jsonObj = new JSONObject(result);

                        // If "status" is missing or not numeric, getInt throws JSONException and
                        // control goes to the catch below.
                        int status = jsonObj.getInt("status");

                        // Only status 1 counts as success. Any other value takes the 10002 warning
                        // path.
                        if (status == 1) {
                            // Cleared first so that keys from an earlier login do not survive into
                            // this session.
                            SdkConstants.cachedParams.clear();

                            JSONObject dataObj = jsonObj.getJSONObject("data");
                            for (Iterator<String> iter = dataObj.keys(); iter.hasNext(); ) {
                                String key = iter.next();
                                // getString turns non-string values, including nested objects,
                                // into their text form, so every data field is stored as a String.
                                SdkConstants.cachedParams.put(key, dataObj.getString(key));
                            }

                            // Returns null, not an empty string, when the key is absent, so the
                            // put below is skipped.
                            String extra = dataObj.optString(SdkConstants.extraKey, null); // extra
                            SdkUtil.logDebug("extra："+extra);
                            if (extra != null) {
                                SdkConstants.cachedParams.put(SdkConstants.extraKey, extra);
                            }

                            // The user id maps to the session for that user; lastUser records
                            // which user signed in most recently.
                            SdkConstants.jsonParams.put(dataObj.getString(SdkConstants.userIdKey), dataObj.getString(SdkConstants.sessionKey));
                            SdkConstants.jsonParams.put("lastUser", dataObj.getString(SdkConstants.userIdKey));

                            // The whole jsonParams map, with the session of each user id seen so
                            // far, is saved under "userLoginInfo", and this login's session is
                            // also saved alone as "sdkSession".
                            SdkUtil.putPrefValue(context, "userLoginInfo", SdkConstants.jsonParams.toString());
                            SdkUtil.putPrefValue(context, "sdkSession", (String) dataObj.get(SdkConstants.sessionKey));

                            // Read from cachedParams, which was just filled, so the flag comes
                            // from this response.
                            String flag = UserSession.getNewUserFlag();

                            //新用户
                            if ("1".equals(flag)) {
                                // These fields are added to the full response object, so
                                // notifyRegister gets the server's status and data plus these four
                                // keys.
                                jsonObj.put("account", UserSession.getAccount());
                                jsonObj.put("method", "acount");
                                jsonObj.put("platform", "google");
                                jsonObj.put("isSuccess", 1);
                                GWSDK.getInstance().notifyRegister(context, jsonObj.toString());
                            }
                            // onLoginSuccess runs before the listener is told and before
                            // loginInProgress is cleared.
                            GWSDK.getInstance().onLoginSuccess();
                            if(loginListener!=null){
                                // Success is reported through onWarning with code 10003, not
                                // through a separate callback.
                                loginListener.onWarning(10003, "登陆成功");
                            }
                            SdkConstants.loginInProgress = false;
                            SdkUtil.logDebug("Google login success");
                        } else {
                            // Code 10002 marks a response the server rejected; 10004 below marks a
                            // body that is missing or cannot be parsed.
                            errorListener.onWarning(10002, "Google exchangeAccount error (errorCode:1004)");
                            SdkConstants.loginInProgress = false;
                            SdkUtil.logDebug("Google exchangeAccount error (errorCode:1004)");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        SdkUtil.logDebug("Exception:Google exchangeAccount result not is json string");
                        errorListener.onError(10004, "Google登陆失败");
                        SdkUtil.logDebug("Google exchangeAccount error");
                    }
                } else {
                    // A null body, or one without both words, is reported as 10004 like a parse
                    // failure.
                    errorListener.onError(10004, "Google");
                    SdkUtil.logDebug("Google exchangeAccount error");
                }
            }
        });
    }

    // 撤銷 google 帳號授權
    public final void revokeAccess() {
        // The completion listener is empty, so the outcome of the revoke is ignored.
        googleSignInClient.revokeAccess()
                .addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }
    // 登出 google 帳號
    public final void signOutGoogle() {

        // The revoke starts in the sign-out completion, so it always runs after sign-out has
        // finished.
        googleSignInClient.signOut()
                .addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        SdkUtil.logDebug(TAG, " 已经清除google帐户连接到该应用");
                        revokeAccess();
                    }
                });
    }
    // google第三方登入
    public void loginWithGoogle(ResultCallback listener) {

        // Kept so that exchangeGoogleAccount can report success to the caller once the backend
        // answers.
        loginListener = listener;
        SdkUtil.logDebug("SDK_Google_Login googleOAuthClientId");
        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction("com.mivivan.action.rmSDKActivityBroadcast");
        // Sent before sign-in starts; the action string is the only payload.
        context.sendBroadcast(intentBroadcast);

        // signOutGoogle is asynchronous, so the sign-in intent below starts without waiting for
        // sign-out or revoke to finish.
        if (GoogleSignIn.getLastSignedInAccount(context) != null) {
            signOutGoogle();
        }

        if (googleSignInClient != null) {
            // The result comes back to the host Activity with request code
            // SDKGlobal.Google_SIGN_IN, which must pass it on to this class's onActivityResult.
            Intent signInIntent = googleSignInClient.getSignInIntent();
            ((Activity) context).startActivityForResult(signInIntent, SDKGlobal.Google_SIGN_IN);
        } else {
            int resID = context.getResources().getIdentifier("sdk_login_fail", "string",
                    context.getPackageName());
            Toast.makeText(context, "Google " + context.getResources().getString(resID), Toast.LENGTH_SHORT).show();
        }

    } // End loginWithGoogle

    /**
     * Handles the backend response the same way as exchangeGoogleAccount, but posts the Play Games
     * auth code to another URL, without lang or regin and without the separate extra step.
     */
    public final void verifyGoogleCode() {
        SdkUtil.logDebug(TAG,"Google gps登录code验证 googleCode ="+(authCode != null ? "***" : null));

        final TreeMap<String, String> params = new TreeMap<>();
        params.put("app_id", SdkConstants.requestParams.get(SdkConstants.appIdKey));
        // A null code is left out of the request instead of being sent.
        if (authCode != null){
            params.put("code",authCode);
        }
        if (SdkConstants.cachedString != null) {
            params.put("promote", SdkConstants.cachedString);
        }
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("sign", SdkUtil.signParams(params, SdkConstants.requestParams.get(SdkConstants.appKeyName)));
        GWSDK.executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = SdkUtil.sendSignedRequest(ApiUrls.loginGooglePlayUrl(), params, 3);
                SdkUtil.logDebug("pgs 验证 result ="+result);

                if ((result != null) && result.contains("status") && result.contains("data")) {
                    try {
                        JSONObject jsonObj = new JSONObject(result);

                        int status = jsonObj.getInt("status");

                        if (status == 1) {
                            SdkConstants.cachedParams.clear();

                            JSONObject dataObj = jsonObj.getJSONObject("data");
                            for (Iterator<String> iter = dataObj.keys(); iter.hasNext(); ) {
                                String key = iter.next();
                                SdkConstants.cachedParams.put(key, dataObj.getString(key));
                            }

                            // As in exchangeGoogleAccount, the user id maps to its session and
                            // lastUser records the newest user.
                            SdkConstants.jsonParams.put(dataObj.getString(SdkConstants.userIdKey), dataObj.getString(SdkConstants.sessionKey));
                            SdkConstants.jsonParams.put("lastUser", dataObj.getString(SdkConstants.userIdKey));
                            SdkUtil.putPrefValue(context, "userLoginInfo", SdkConstants.jsonParams.toString());
                            SdkUtil.putPrefValue(context, "sdkSession", (String) dataObj.get(SdkConstants.sessionKey));

                            String flag = UserSession.getNewUserFlag();

                            //新用户
                            if ("1".equals(flag)) {
                                jsonObj.put("account", UserSession.getAccount());
                                jsonObj.put("method", "acount");
                                jsonObj.put("platform", "google");
                                jsonObj.put("isSuccess", 1);
                                GWSDK.getInstance().notifyRegister(context, jsonObj.toString());
                            }
                            GWSDK.getInstance().onLoginSuccess();
                            if(loginListener!=null){
                                loginListener.onWarning(10003, "登陆成功");
                            }
                            SdkConstants.loginInProgress = false;
                            SdkUtil.logDebug("Google login success");

                        } else {
                            errorListener.onWarning(10002, "Google exchangeAccount error (errorCode:1004)");
                            SdkConstants.loginInProgress = false;
                            SdkUtil.logDebug("Google exchangeAccount error (errorCode:1004)");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SdkUtil.logDebug("Exception:Google exchangeAccount result not is json string");
                        errorListener.onError(10004, "Google登陆失败");
                        SdkUtil.logDebug("Google exchangeAccount error");
                    }
                } else {
                    errorListener.onError(10004, "Google");
                    SdkUtil.logDebug("Google exchangeAccount error");
                }
            }
        });
    }
    /**
     * The host Activity must pass its results here. Request codes other than
     * SDKGlobal.Google_SIGN_IN are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Google 登入
            case SDKGlobal.Google_SIGN_IN:
                try {
                    SdkUtil.logInfo("onActivityResult requestCode : SDKGlobal.Google_SIGN_IN");
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    handleSignInResult(task);
                } catch (Exception e) {
                    SdkUtil.logDebug("!!! 1Exception e = " + e.toString());
                }
                break;
            default:
        }
    }
    /**
     * getResult(ApiException.class) throws ApiException when sign-in failed or was cancelled. That
     * path reopens the login screen instead of calling the backend.
     */
    public final void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount acct = completedTask.getResult(ApiException.class);
            // Stored for exchangeGoogleAccount, which runs next and reads this field.
            idToken = acct.getIdToken();

            SdkUtil.logDebug("debug", "用户名是:" + acct.getDisplayName());
            SdkUtil.logDebug("debug", "用户email是:" + acct.getEmail());
            SdkUtil.logDebug("debug", "用户头像是:" + acct.getPhotoUrl());
            SdkUtil.logDebug("debug", "用户Id是:" + acct.getId());
            SdkUtil.logDebug("debug", "用户IdToken是:" + (acct.getIdToken() != null ? "***" : null));
            exchangeGoogleAccount();

        } catch (ApiException e) {
            // On failure the login screen opens again and neither listener is called.
            GWSDK.getInstance().openLoginActivity();

            SdkUtil.logDebug("handleSignInResult ApiException:" + e.toString());
            SdkUtil.logDebug("signInResult:failed code=" + e.getStatusCode());
        }

    }

    //    Google PlayGamesServices
    public void loginGooglePgs(ResultCallback listener) {
        SdkUtil.logDebug(TAG,"loginGooglePGS");
        loginListener = listener;
        SdkUtil.logDebug(TAG,"SDK_Google_PGS_Login");

        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction("com.mivivan.action.rmSDKActivityBroadcast");
        context.sendBroadcast(intentBroadcast);

        // Reset on each login so that this login allows one sign-in followed by one retry.
        authCodeRetried = false;
        requestServerAuthCode();
    }
    public String getPlayerName() {
        return playerName;
    }

    /**
     * Asks Play Games for a one-time server auth code for the server client id; passing false
     * means no refresh token is requested when the code is exchanged.
     */
    public final void requestServerAuthCode() {

        // Read from metadata on every call; the id is the same one onCreate used to build the
        // sign-in client.
        String serverClientId = (String) SdkUtil.getMetaData(context, SdkConstants.googleClientIdKey);
        gamesSignInClient.requestServerSideAccess(serverClientId, false)
                .addOnCompleteListener((Activity) context, new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (task.isSuccessful()) {
                            // The code is stored before verifyGoogleCode runs, because that method
                            // reads the field rather than taking an argument.
                            authCode = task.getResult();
                            SdkUtil.logDebug(TAG,"googleCode ="+(authCode != null ? "***" : null));
                            // 服务传输
                            verifyGoogleCode();
                        } else {
                            // mGamesSignInClient没有signedIn() 时对调用不可用于服务器的 auth code
                            SdkUtil.logDebug(TAG, "mGamesSignInClient.signIn");
                            // A successful sign-in leads back to requestServerAuthCode once per
                            // login, so a repeated failure stops at the login screen rather than
                            // looping.
                            gamesSignInClient.signIn().addOnCompleteListener((Activity) context, new OnCompleteListener<AuthenticationResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthenticationResult> task) {
                                    // Extract the signed in account from the Task only if the sign in was successful.
                                    boolean isSignIn =
                                            task.isSuccessful() &&
                                                    task.getResult().isAuthenticated();
                                    SdkUtil.logDebug(TAG, "onComplete isSignIn:" + isSignIn);

                                    // Example: the first request fails, signIn succeeds, so the
                                    // flag becomes true and the request is retried. If that retry
                                    // fails too and signIn succeeds again, the flag is already
                                    // true and the login screen opens.
                                    if (isSignIn && !authCodeRetried) {
                                        authCodeRetried = true;
                                        requestServerAuthCode();
                                    } else {
                                        SdkUtil.logDebug(TAG, "gps 登录失败");
                                        GWSDK.getInstance().openLoginActivity();
                                    }
                                }
                            });
                        }
                    }
                });
    }
}
