/*
 * Drives a single rewarded-video ad through a platform plugin chosen from manifest metadata, and
 * relays the plugin's events to one AdEventListener. loadRewardVideo starts the flow once, on the
 * UI thread, by calling initPlatform, which builds the plugin with the shared callback and
 * requests the first ad. The plugin reports back through callback, which forwards each event to
 * the listener, preloads the next ad after a close and records failures in pendingLoad.
 * showRewardVideo shows a ready ad or, after a recorded failure, requests another.
 */
package app.reward;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import app.game.sdk.GameHelper;
import app.sdk.core.ResourceUtil;
import app.reward.ad.AdInterface;
import app.reward.callback.AdCallback;
import app.reward.callback.AdEventListener;
import app.reward.loader.AdPluginLoader;
import app.reward.config.AdPlatformConfig;
import app.sdk.core.SdkUtil;

public class RewardVideoManager {

    public static final String TAG = "cz1c";
    public static RewardVideoManager instance;
    public AdEventListener listener;
    public AdInterface adPlatform;
    /**
     * One-shot flag set by loadRewardVideo before the platform is built, so later calls return
     * early even if setup fails.
     */
    public boolean initialized;
    public Activity activity;
    /**
     * True after a load failure or missing configuration, which lets showRewardVideo retry
     * loading; it is cleared when a load is requested or succeeds.
     */
    public boolean pendingLoad = false;
    public static RewardVideoManager getInstance() {
        if (instance == null) {
            instance = new RewardVideoManager();
        }
        return instance;
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    /**
     * 广告关闭回调
     */
    public void notifyClosed() {
        if(listener != null){
            listener.onAdClosed();
        }
    }

    public void notifyRewarded(){
        if(listener != null){
            listener.onRewardEarned();
        }
    }

    /**
     * Each platform call goes to its listener method: onReward to onRewardEarned, onShow to
     * onAdShown, onLoadSuccess to onAdLoaded.
     */
    public AdCallback callback = new AdCallback() {
        @Override
        public void onReward() {
            notifyRewarded();
        }

        @Override
        public void onClose() {
            notifyClosed();
            // 广告关闭后自动加载下一个广告
            loadAd();
        }

        @Override
        public void onShow() {
            notifyAdShown();
        }

        @Override
        public void onLoadSuccess() {
            pendingLoad = false;
            notifyAdLoaded();
        }

        @Override
        public void onFail(String errorCode, String errorMessage) {
            // Recording the failure is what allows the next showRewardVideo call to request a
            // fresh ad.
            pendingLoad = true;
            notifyAdFailed(errorCode, errorMessage);
        }
    };

    public final void loadAd() {

        if (getAdPlatform() != null) {
            // Cleared before requesting, so a show attempt during the load does not start a second
            // request; a failure sets it again through the callback.
            pendingLoad = false;
            getAdPlatform().loadAd();
        }
    }

    public final void initPlatform(Activity context) {
        activity = context;
        // All four values come from manifest metadata; appId and appKey are only logged here,
        // while rewardId and platform decide whether a plugin is built.
        String rewardId = (String) SdkUtil.getMetaData(context, "ad_reward_id");
        String appId = (String) SdkUtil.getMetaData(context, "ad_app_id");
        String appKey = (String) SdkUtil.getMetaData(context, "ad_app_key");
        String platform = (String) SdkUtil.getMetaData(context, "ad_platform_name");
        AdPlatformConfig param = new AdPlatformConfig();
        param.platformName = platform;
        param.platformId = rewardId;
        GameHelper.log(TAG,"广告平台名称：" + platform +"， appId:" + appId + ", appKey:"+ appKey + ", rewardId:"+ rewardId);
        if (!TextUtils.isEmpty(rewardId) && !TextUtils.isEmpty(platform)) {
            // Returns null for an unknown platform name or a failed instantiation; loadAd then
            // does nothing.
            adPlatform = AdPluginLoader.loadPlatform(context, param);
            loadAd();
        } else{
            GameHelper.log(TAG,"广告平台名称或广告位为空，请检查配置");
            // Missing configuration goes through the same callback path, so pendingLoad becomes
            // true and the listener receives error code 10006.
            callback.onFail("10006","admob广告位id位空，请检查配置");
        }

    }

    public final void onAdPlatformReady() {
    }

    public final AdInterface getAdPlatform() {
        return adPlatform;
    }

    public boolean isAdReady(){

        if (getAdPlatform() != null) {
            // Readiness is delegated to the plugin; without a plugin no ad is ever ready.
            return getAdPlatform().isAdReady();
        }
        return false;
    }


    public void notifyAdLoaded() {
        if(listener != null){
            listener.onAdLoaded();
        }
    }

    public void notifyAdFailed(String errorCode, String message) {
        if(listener != null){
            listener.onAdFailed(errorCode,message);
        }
    }


    public AdEventListener getListener() {
        return listener;
    }

    /**
     * 播放激励视频广告
     * 使用前务必调用 loadRewardVideo() 方法加载广告，并且设置广告监听器
     */
    public void showRewardVideo() {
        GameHelper.log(TAG, "showRewardVideo ");
        if(null == activity){
            GameHelper.log(TAG, "context 对象为空空，无法展示广告");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                GameHelper.log(TAG, "播放奖励视频广告:");

                // With no plugin or no ready ad, the user sees a message from resources, and a
                // reload is requested only when the last attempt failed, so a load still in
                // progress is not duplicated.
                if (getAdPlatform() != null && isAdReady()) {
                    getAdPlatform().showAd();
                } else {
                    String message = ResourceUtil.getString(activity, "game_ad_not_ready");
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    GameHelper.log(TAG, "广告未准备好，请稍后loadFail:" + pendingLoad);
                    // 播放失败自动重新拉取广告
                    if (pendingLoad) {
                        loadAd();
                    }
                }
            }
        });
    }



    /**
     * 加载激励视频广告，仅首次调用生效
     */
    public void loadRewardVideo(Activity activity) {
        GameHelper.log(TAG, "loadRewardVideo activity:" + activity + "init:"+ initialized);

        // Without a listener the flow does not start and initialized stays false, so calling again
        // after setListener can still initialize.
        if (getListener() == null || activity == null) {
            GameHelper.log(TAG,"没有设置ad回调，不加载初始化");
            return;
        }
        if (initialized) {
            return;
        }
        initialized = true;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                GameHelper.log(TAG, "加载奖励视频广告:");
                onAdPlatformReady();
                initPlatform(activity);
            }
        });
    }

    public void notifyAdShown() {
        if(listener != null) {
            listener.onAdShown();
        }
    }
}
