// Stand-in for the reward-video ad plugins that app.reward.loader.AdPluginLoader loads by class name
// (AdMob, TopOn, ironSource; none is in the tree and an ad network is not rebuilt): a load is filled
// at once, unless a test set noFill; showing the ad shows it, rewards the player and closes it, each
// through the AdCallback the loader hands the plugin.
package com.mivivan.sdk.ads.impl;

import app.reward.base.BaseRewardAd;
import app.reward.callback.AdCallback;

public abstract class StandInRewardAd extends BaseRewardAd {
    /** Test hook: while set, each load finds no ad and reports the failure. */
    public static boolean noFill;

    private boolean loaded;

    StandInRewardAd(AdCallback callback) {
        super(callback);
    }

    @Override
    public void initAd() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean isAdReady() {
        return loaded;
    }

    @Override
    public void loadAd() {
        if (noFill) {
            onFail("3", "No fill");
            return;
        }
        loaded = true;
        loadSuccess();
    }

    @Override
    public void showAd() {
        loaded = false;
        onShow();
        onReward();
        onClose();
    }
}
