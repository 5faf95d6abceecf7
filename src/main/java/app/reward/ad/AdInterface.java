/*
 * Readiness query plus load and show actions, implemented by BaseRewardAd.
 */
package app.reward.ad;

public interface AdInterface {

    boolean isAdReady();

    void loadAd();

    void showAd();
}
