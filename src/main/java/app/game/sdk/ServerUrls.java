/*
 * Builds login-server endpoint URLs from a base address chosen by getBaseUrl. The endpoint fields
 * are computed once at class load, in textual order. baseUrlOverride is still null then, so they
 * use core_url from GameConfig.urlMap or the built-in default host. Setting the override later
 * affects only fresh getBaseUrl calls.
 */
package app.game.sdk;

import android.text.TextUtils;

public class ServerUrls {
    public static final String TAG = "cg";
    public static String baseUrlOverride = null;

    public static String orderUrl = getBaseUrl() + "/login-server/order/";
    public static String loginUrl = getBaseUrl() + "/login-server/login/";

    public static String payUrl = getBaseUrl() + "/login-server/pay/";

    public static String auditUrl = getBaseUrl() + "/login-server/audit/";

    static {
        // built but not kept
        String googleUtmUrl = getBaseUrl() + "/login-server/googleutm";
    }

    public static String googleDdlUrl = getBaseUrl() + "/login-server/googleddl";
    public static String facebookDdlUrl = getBaseUrl() + "/login-server/facebookddl";

    public static String fallbackUrl = null;
    public static String secondUrl = null;

    /**
     * A non-empty override wins, with one trailing "/" removed; core_url is returned untrimmed;
     * the built-in host is used last.
     */
    public static String getBaseUrl() {
        if (!TextUtils.isEmpty(baseUrlOverride)) {
            GameHelper.log(TAG, "urlTemp: " + baseUrlOverride);
            if (baseUrlOverride.endsWith("/")) {
                return baseUrlOverride.substring(0, baseUrlOverride.length() - 1);
            }
            return baseUrlOverride;
        }

        String url = GameConfig.urlMap.get("core_url");
        if (!TextUtils.isEmpty(url)) {
            GameHelper.log(TAG, "配置不空url：" + url);
            return url;
        }

        return "https://account-server.example";
    }
}
