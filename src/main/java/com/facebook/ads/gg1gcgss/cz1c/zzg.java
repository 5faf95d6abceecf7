/*
 * Static helpers that give a RewardedVideoAdApi its default load and show config builders by
 * forwarding to that API's buildLoadAdConfig_2 and buildShowAdConfig_2 methods.
 */
package com.facebook.ads.gg1gcgss.cz1c;

import com.facebook.ads.Ad;
import com.facebook.ads.FullScreenAd;
import com.facebook.ads.internal.api.RewardedVideoAdApi;

public final class zzg {
    public static Ad.LoadConfigBuilder $default$buildLoadAdConfig(RewardedVideoAdApi $this) {
        return $this.buildLoadAdConfig_2();
    }

    public static FullScreenAd.ShowConfigBuilder $default$buildShowAdConfig(RewardedVideoAdApi $this) {
        return $this.buildShowAdConfig_2();
    }
}
