/*
 * Each method either has an empty body or only writes one info line to the Android log under the
 * tag "Tag". None of them reads its arguments or changes any state, so calling them has no other
 * effect.
 */
package app.game.sdk;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Default SDK callbacks: the lifecycle hooks do nothing, the features log that they are not implemented.
 */
public class StubSdkCallbacks {

    private static final String TAG = "Tag";

    /**
     * The data argument is unused; the call only logs.
     */
    public void reportEvent(String data) {
        Log.i(TAG, "您还未实现 【sendEmail 发邮件】 接口");
    }

    public void onAttachedToWindow() {
        Log.i(TAG, "您还未实现 【onAttachedToWindow 】 接口");
    }

    public void sendRoleInfo(String data) {
        Log.i(TAG, "您还未实现 【rechargeCompleted 支付完成】 接口");
    }

    public void logout() {
        Log.i(TAG, "您还未实现 【scoreHandle 评分】 接口");
    }

    /**
     * Lifecycle, permission and result hooks with empty bodies; a subclass can override any one
     * and leave the others as no-ops.
     */
    public void onApplicationCreate(Application application) {}
    public void onCreate(Bundle savedInstanceState) {}
    public void onStart() {}
    public void onRestart() {}
    public void onResume() {}
    public void onEnterForeground() {}
    public void onLeave() {}
    public void onBackground() {}
    public void onStop() {}
    public void onFinish() {}
    public void onBackPressed() {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
    public void onNewIntent(Intent intent) {}
    public void onSaveInstanceState(Bundle outState) {}
    public void onRestoreInstanceState(Bundle savedInstanceState) {}
}
