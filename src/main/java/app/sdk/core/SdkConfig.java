/*
 * Lazily created singleton holding the host configuration that init loads from appinfo.properties.
 * Before init, the getters fall back to empty strings, false, or a fresh empty config. The static
 * useSecondUrl flag redirects getHost to the second host.
 */
package app.sdk.core;

import android.app.Application;
import android.text.TextUtils;


public class SdkConfig {
    public static final String TAG = "gc1";
    public static SdkConfig instance;
    public app.config.SdkConfig hostConfig = null;
    /**
     * Static and set elsewhere; while it is true, getHost returns the second host even if the
     * primary host is configured.
     */
    public static boolean useSecondUrl;

    public static SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    public String getHost() {
        SdkUtil.logDebug(TAG,"getHost useSecondUrl:"+useSecondUrl);
        if(useSecondUrl){
            return getSecondHost();
        }

        String host = "";
        if (hostConfig != null) {
            host = hostConfig.getHost();
        }
        if (!TextUtils.isEmpty(host)) {
            return host;
        }
        SdkUtil.logDebug(TAG,"使用 HttpConfig.URL_DEFAULT");
        // Returns "" when no primary host is configured.
        return "";
    }

    public void init(Application app) {
        String custFileName = "appinfo.properties";
        // Needs to run before the other getters can return configured values.
        hostConfig = PropertiesLoader.loadConfig(app, custFileName);
    }


    public final String getSecondHost() {
        SdkUtil.logDebug(TAG,"getSecondHost");
        String secondHost = "";
        if(hostConfig != null) {
            secondHost = hostConfig.getSecondHost();
        }
        if (!TextUtils.isEmpty(secondHost)) {
            return secondHost;
        }
        return "";
    }


    public boolean isEncrypt() {
        SdkUtil.logDebug(TAG,"isEncrypt");
        if(hostConfig != null) {
            return hostConfig.hasEncryptKey();
        }
        return false;
    }

    public app.config.SdkConfig getHostConfig() {
        if(hostConfig != null){
            return hostConfig;
        }
        // A new empty config is created on each call, so nothing set on it is kept.
        return new app.config.SdkConfig();
    }
}
