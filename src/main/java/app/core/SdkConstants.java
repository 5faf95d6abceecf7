/*
 * Process-wide mutable SDK settings: string key names, mode flags, and three parameter maps shared
 * by all code that reads them. No field is final, so any code can reassign a key, flag or map, and
 * the change is seen everywhere.
 */
package app.core;

import java.util.HashMap;

import org.json.JSONObject;

public class SdkConstants {
    /**
     * This flag, loginStarted and loggedIn are boxed Booleans that start false. Unboxing one in a
     * condition throws NullPointerException if null is ever assigned to it.
     */
    public static Boolean sdkActivityActive = false;
    public static String nicknameKey = "nickname";
    public static String cachedString;
    /**
     * stateOff, loginGoogle and loginFacebook all hold "0", and registerMode holds "1".
     */
    public static String stateOff = "0";
    public static String userIdKey = "user_id";
    public static String appIdKey = "app_id";
    public static String sessionKey = "session";
    public static String updateUrlKey = "update_url";
    public static String serverIdKey = "server_id";
    public static String roleIdKey = "role_id";
    public static String registerMode = "1";
    public static String languageKey = "sdk_language";
    public static String sdkLogoKey = "sdk_logo";
    public static String roleLevelKey = "role_level";
    public static Boolean loginStarted = false;
    public static String updateVersionKey = "update_version";
    public static String extraKey = "extra";
    public static String floatBarKey = "float_bar";
    public static String facebookAppIdKey = "com.facebook.sdk.ApplicationId";
    public static String platformKey = "platform";
    public static String loginGoogle = "0";
    /**
     * A plain HashMap, like requestParams and pendingParams, so it has no synchronization of its
     * own.
     */
    public static HashMap<String, String> cachedParams = new HashMap<>();
    public static boolean debugEnabled = false;
    public static String accountKey = "account";
    public static String loginFacebook = "0";
    public static String urlTypeKey = "url_type";
    public static HashMap<String, String> requestParams = new HashMap<>();
    public static String loginFacebookKey = "login_facebook";
    /**
     * Starts null, unlike the three maps, which start empty.
     */
    public static JSONObject jsonParams;
    public static Boolean loggedIn = false;
    public static String roleNameKey = "role_name";
    public static String googleClientIdKey = "googleOAuthClientId";
    public static String roleVipKey = "role_vip";
    public static boolean loginInProgress = false;
    public static String roleCreateTimeKey = "role_create_time";
    /**
     * Comma-separated list of four language tags with no spaces; splitting on "," yields them in
     * this order.
     */
    public static String supportedLanguages = "en-us,zh-tw,zh-cn,idn";
    public static HashMap<String, String> pendingParams = new HashMap<>();
    public static boolean updateCheckEnabled = false;
    public static String appKeyName = "app_key";
    public static String newUserKey = "new_user";
}
