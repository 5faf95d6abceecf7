// Stand-in for Google Sign-In's GoogleSignIn. No Google account is on the device unless a test
// calls setTestAccount; the result of the sign-in intent then holds it, otherwise reading the
// result fails with ApiException 12501 (sign-in cancelled).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_ID = "googleSignInAccount.id";
    static final String EXTRA_ID_TOKEN = "googleSignInAccount.idToken";
    static final String EXTRA_DISPLAY_NAME = "googleSignInAccount.displayName";
    static final String EXTRA_EMAIL = "googleSignInAccount.email";

    static GoogleSignInAccount testAccount;
    static GoogleSignInAccount lastSignedIn;

    private GoogleSignIn() {
    }

    /** Test hook: the account the user picks in the sign-in screen; a null id means none (the user cancels). */
    public static void setTestAccount(String id, String idToken, String displayName, String email) {
        testAccount = id == null ? null : new GoogleSignInAccount(id, idToken, displayName, email);
        lastSignedIn = null;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Kept only in memory, unlike Google Sign-In, which keeps the account across app restarts.
        return lastSignedIn;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return Tasks.forException(new ApiException(12501));
        }
        lastSignedIn = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_EMAIL));
        return Tasks.forResult(lastSignedIn);
    }
}
