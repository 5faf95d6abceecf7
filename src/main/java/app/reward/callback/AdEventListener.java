/*
 * Ad lifecycle listener: loaded, shown, closed, reward earned, and failed with an error code and
 * message.
 */
package app.reward.callback;

public interface AdEventListener {
    void onAdLoaded();
    void onAdShown();
    void onAdClosed();
    void onRewardEarned();
    void onAdFailed(String errorCode,String errorMsg);
}
