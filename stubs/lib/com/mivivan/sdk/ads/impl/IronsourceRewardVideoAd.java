// Stand-in for the ironSource reward-video plugin (AdPlatform names it; see StandInRewardAd).
package com.mivivan.sdk.ads.impl;

import android.app.Activity;

import app.reward.callback.AdCallback;
import app.reward.config.AdPlatformConfig;

public class IronsourceRewardVideoAd extends StandInRewardAd {
    public IronsourceRewardVideoAd(Activity activity, AdPlatformConfig config, AdCallback callback) {
        super(callback);
    }
}
