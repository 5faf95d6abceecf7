/*
 * Each constant pairs a lowercase platform code with a fully qualified class name.
 */
package app.reward.platform;

public enum AdPlatform {
    TOP_ON("topon", "com.mivivan.sdk.ads.impl.TopOnRewardVideoAd"),
    ADMOB("admob", "com.mivivan.sdk.ads.impl.AdmobRewardVideoAdPlatform"),
    ICRONSOURCE("ironsource", "com.mivivan.sdk.ads.impl.IronsourceRewardVideoAd");

    public String adClassName;
    public String platformCode;

    /**
     * The arguments come as code then class name, the reverse of the field declaration order. The
     * fields are non-final, so reassigning one changes that constant for all users.
     */
    AdPlatform(String platformCode, String adClassName) {
        this.platformCode = platformCode;
        this.adClassName = adClassName;
    }

    public String getAdClassName() {
        return adClassName;
    }

    public String getPlatformCode() {
        return platformCode;
    }

}
