/*
 * Receiver of the five events that BaseRewardAd forwards; onFail carries an error code and a
 * message.
 */
package app.reward.callback;

public interface AdCallback {
    void onReward();
    void onClose();
    void onFail(String errorCode,String message);
    void onLoadSuccess();
    void onShow();
}
