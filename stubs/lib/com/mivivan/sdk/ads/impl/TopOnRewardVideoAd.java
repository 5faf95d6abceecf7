// Stand-in for the TopOn reward-video plugin (AdPlatform names it; see StandInRewardAd).
package com.mivivan.sdk.ads.impl;

import android.app.Activity;

import app.reward.callback.AdCallback;
import app.reward.config.AdPlatformConfig;

public class TopOnRewardVideoAd extends StandInRewardAd {
    public TopOnRewardVideoAd(Activity activity, AdPlatformConfig config, AdCallback callback) {
        super(callback);
    }
}
