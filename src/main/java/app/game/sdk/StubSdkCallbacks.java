package app.game.sdk;

import android.util.Log;

/**
 * Default SDK callbacks that only log that the feature is not implemented.
 */
public class StubSdkCallbacks {

    private static final String TAG = "Tag";

    public void logSendEmail(String data) {
        Log.i(TAG, "您还未实现 【sendEmail 发邮件】 接口");
    }

    public void logAttachedToWindow() {
        Log.i(TAG, "您还未实现 【onAttachedToWindow 】 接口");
    }

    public void logRechargeCompleted(String data) {
        Log.i(TAG, "您还未实现 【rechargeCompleted 支付完成】 接口");
    }

    public void logScoreHandle() {
        Log.i(TAG, "您还未实现 【scoreHandle 评分】 接口");
    }
}
