// Stand-in for Google Sign-In's GoogleSignInClient: the sign-in intent carries the account that a
// test set with GoogleSignIn.setTestAccount (none by default), with the fields the options ask for.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        GoogleSignInAccount account = GoogleSignIn.testAccount;
        if (account != null) {
            intent.putExtra(GoogleSignIn.EXTRA_ID, account.getId());
            intent.putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, account.getDisplayName());
            if (options.serverClientId != null) {
                intent.putExtra(GoogleSignIn.EXTRA_ID_TOKEN, account.getIdToken());
            }
            if (options.email) {
                intent.putExtra(GoogleSignIn.EXTRA_EMAIL, account.getEmail());
            }
        }
        return intent;
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastSignedIn = null;
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        // Same as signOut here; Google Sign-In also revokes the access the app was granted.
        GoogleSignIn.lastSignedIn = null;
        return Tasks.forResult(null);
    }
}
