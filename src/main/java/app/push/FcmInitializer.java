package app.push;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import app.game.sdk.GameConfig;
import app.game.sdk.GameHelper;
import app.sdk.core.ResourceUtil;

/**
 * Google FCM (Firebase Cloud Messaging) 初始化
 */
public class FcmInitializer {
    public static final String TAG = "cz1c";

    public static void initFcm(Context context) {
        // Push setup is skipped entirely unless the google_app_id resource exists; a resource id
        // of 0 means the lookup found nothing.
        GameHelper.log(TAG, "init ");
        int gId = ResourceUtil.getIdentifier(context, "google_app_id", "string");
        if (gId == 0) {
            GameHelper.log(TAG, "google_app_id 为空");
            return;
        }
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        // The token arrives asynchronously on a callback, so GameConfig.messageToken stays unchanged
        // until it completes and is left as is if the fetch fails.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            GameHelper.log(TAG, "Fetching FCM registration token failed : " + task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        // The FCM registration token replaces any earlier value.
                        GameConfig.messageToken = token;
                        String msg = "FirebaseMessage, token: " + token;
                        GameHelper.log(TAG,msg);
                    }
                });
    }

}
