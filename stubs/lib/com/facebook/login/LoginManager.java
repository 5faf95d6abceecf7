// Stand-in for the Facebook SDK's LoginManager. No Facebook account is on the device unless a test
// calls setTestAccount. A login starts an activity for result (request code LOGIN_REQUEST_CODE)
// whose intent carries that account; its result, passed to CallbackManager.onActivityResult, makes
// it the current AccessToken and calls onSuccess; a result without an account calls onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    static final String EXTRA_USER_ID = "com.facebook.login.userId";
    static final String EXTRA_TOKEN = "com.facebook.login.token";

    private static LoginManager instance;
    private static AccessToken testAccount;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Test hook: the account the user logs in with; a null userId means none (the user cancels). */
    public static void setTestAccount(String userId, String token) {
        testAccount = userId == null ? null : new AccessToken(token, userId);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_USER_ID) != null) {
                    AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                } else {
                    // Any result without an account counts as a cancel; the SDK sends a failed
                    // login to onError, which this stub never calls.
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        final Intent intent = new Intent(ACTION_LOGIN);
        if (testAccount != null) {
            intent.putExtra(EXTRA_USER_ID, testAccount.getUserId());
            intent.putExtra(EXTRA_TOKEN, testAccount.getToken());
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
