// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: getToken completes with this
// install's registration token (made once per process).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enable) {
        // The token above is made at once; there is no later automatic start to switch.
    }

    public Task<String> getToken() {
        // Always succeeds at once; the FCM token task can fail.
        return Tasks.forResult(token);
    }
}
