/*
 * Process-wide settings held in static fields: session tokens, download directory, debug switch,
 * parameter key names, URL and integer-code tables, splash and game JSON, and JavaScript snippets
 * for the web view. GameWebView reads urlMap keys gameUrl and gameSecondUrl and ServerUrls reads
 * core_url, so those keys must be filled before pages load or URLs are built.
 */
package app.game.sdk;

import java.util.HashMap;

import org.json.JSONObject;

public class GameConfig {
    public static String userToken;
    public static String messageToken;
    public static String sessionId;
    public static String downloadDir;
    public static boolean debugEnabled = false;

    public static String appKeyName = "app_key";
    public static String appIdName = "app_id";
    public static String platformName = "platform";
    public static String messageTokenName = "message_token";

    public static HashMap<String, String> urlMap = new HashMap<>();
    public static HashMap<String, Integer> intCodeMap = new HashMap<>();

    public static JSONObject bootSplashConfig = null;
    public static JSONObject splashConfig = null;
    public static String jsEnterGameScript = "javascript:EnterGame";
    public static String jsLogoutScript = "javascript:DobberLogout()";

    public static JSONObject gameConfigJson = null;
    public static JSONObject langMoneyJson = null;
    public static String mainUrl;
    public static String orgPackageIdTemp;
    public static String orgSubPackageIdTemp;
    public static String packageIdKey = "package_id";
}
