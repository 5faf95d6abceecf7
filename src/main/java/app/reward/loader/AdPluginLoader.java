/*
 * Maps a configured platform code to a plugin class listed in AdPlatform and creates it by
 * reflection, wiring it to RewardVideoManager's shared callback. loadPlatform picks the class;
 * instantiatePlatform builds it and turns any caught reflection failure into null.
 */
package app.reward.loader;

import android.app.Activity;

import app.game.sdk.GameHelper;
import app.reward.RewardVideoManager;
import app.reward.ad.AdInterface;
import app.reward.callback.AdCallback;
import app.reward.config.AdPlatformConfig;
import app.reward.platform.AdPlatform;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * 广告插化装载类，用于装载广告插件
 */
public class AdPluginLoader {
    public static final String TAG = "cz1c";

    /**
     * 装载广告平台
     * @param param 广告插件参数
     */
    public static AdInterface loadPlatform(Activity activity, AdPlatformConfig param) {

        String platformName = param.platformName;
        GameHelper.log(TAG,  "initPlugin: 要加载的广告平台:"+platformName);
        // Codes are compared exactly with equals and the first matching enum constant wins; a null
        // or unknown code falls through to null.
        for(AdPlatform platform:AdPlatform.values()){
            GameHelper.log(TAG,  "getPlatformName:"+platform.getPlatformCode());
            if(platform.getPlatformCode().equals(platformName)) { // 查找到对应的平台
                Object ad = instantiatePlatform(activity,param, platform.getAdClassName());
                // The cast requires the plugin class to implement AdInterface; a failed
                // instantiation arrives here as null and is passed on.
                return (AdInterface) ad;
            }
        }
        GameHelper.log(TAG,  "initPlugin: 不支持的广告平台:"+platformName);
        return null;
    }


    /**
     * 实例化广告平台对象
     */
    public static Object instantiatePlatform(Activity activity, AdPlatformConfig paramPlugin, String className) {
        try {
            Class<?> adClass = Class.forName(className);
            // The class needs a public constructor taking exactly Activity, AdPlatformConfig and
            // AdCallback, because getConstructor finds only public ones.
            Constructor<?> constructor = adClass.getConstructor(Activity.class, AdPlatformConfig.class, AdCallback.class);// 获得构造函数
            // Passing the manager's callback routes every plugin event back into
            // RewardVideoManager's listener handling.
            return constructor.newInstance(activity, paramPlugin, RewardVideoManager.getInstance().callback); // 实例化获得广告对象
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            GameHelper.log(TAG,  "找不到广告平台类:"+className);
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }
}
