/*
 * Holds the SDK's process-wide settings and state as static members: server endpoints formed by
 * appending paths to URLBase, key names for the string maps, request and message codes, and
 * mutable flags. The initInfo, userInfo and appInfo maps are shared by reference. H5Bridge,
 * SdkWebView and UserInfo read these fields directly, so whichever map a setter installs is the
 * one they see next.
 */
package com.mivivan.sdk;

import java.util.HashMap;

/**
 * 接口请配置全局常量
 */
public class SDKGlobal {
    public static boolean DEBUG = false;
    // url拼接
    public static final String OS = "Android";
    /**
     * The two permission request codes differ so that a permission result can be matched to its
     * request.
     */
    public static final int READ_PHONE_STATE_PERMISSION_CODE = 1;
    public static final int SYSTEM_ALERT_WINDOW_PERMISSION_CODE = 2;
	public static boolean APKUPDATE = false;
	 /**
	  * Each URL constant below is this base plus a path; for example, URLInit is URLBase +
	  * "/api/v1/game/init". SdkWebView also sends the base as the Referer header and uses it as
	  * the prefix of pages that may stay in the view.
	  */
	 public static final String URLBase = "https://sdk-api.example";


	public static final String URLInit = URLBase + "/api/v1/game/init";
	public static final String URLInitDevice = URLBase + "/api/v1/game/device";
	public static final String URLProducts= URLBase + "/api/v1/game/products";

	public static final String URLUserInfo = URLBase + "/api/v1/user/info";
	public static final String URLPayWay = URLBase + "/api/v1/pay/official";
	public static final String URLThirdOrderCreate = URLBase + "/api/v1/pay/order/create";
    public static final String URLUserDevice = URLBase + "/api/v1/user/device";
    public static final String URLPaystatus = URLBase + "/api/v1/pay/order/paystatus";
    public static final String URLRoleLogin= URLBase + "/api/v1/receive/role/login";
    public static final String URLRoleRegiste= URLBase + "/api/v1/receive/role/register";
    public static final String URLRoleInfo  =  URLBase + "/api/v1/receive/role/info";
    /**
     * SdkWebView treats whatever follows this prefix in a URL as a local file path to open.
     */
    public static final String URLWXPay = URLBase + "/gwfile";
    public static final String URLFbToGwAccoutn = URLBase + "/api/v1/user/login/facebook";
    public static final String URLGoogleToGwAccoutn = URLBase + "/api/v1/user/login/google";
    public static final String URLGooglePayFinshCallback = URLBase + "/api/v1/pay/google";


	/**
	 * SESSION, USER_ID, NICK_NAME and NEW_USER below are looked up in userInfo by H5Bridge and
	 * UserInfo; device() puts PLATFORM_OS into its map under "os".
	 */
	public static String PLATFORM_OS = "platform";
	private static String APP_NAME = "app_name";
	public static String LOAD_MODE = "load_mode";
	public static String LOAD_URL = "load_url";
	public static String FLOAT_BAR = "float_bar";
	private static String COUNTRY_CODE = "country_code";
	public static String H5SDK_LANGUAGE = "sdk_language";
	public static String H5SDK_VERSION = "sdk_version";
	public static String H5SDK_URL = "sdk_url";
	public static String H5SDK_LOGO = "sdk_logo";

	public static String UPDATE_VERSION = "update_version";
	public static String UPDATE_TIPS = "update_tips";
	public static String UPDATE_URL = "update_url";
	public static String APP_ID = "app_id";
	public static String APP_KEY = "app_key";

	public static String USER_ID = "user_id";
	public static String ROLE_ID = "role_id";
	public static String ROLE_LEVEL = "role_level";
	public static String ROLE_VIP = "role_vip";
	public static String ROLE_NAME = "role_name";
	public static String NICK_NAME = "nickname";
	/**
	 * loginResult reads the session from the page's data under this key and saves it to shared
	 * preferences.
	 */
	public static String SESSION = "session";
	public static String NEW_USER = "new_user";
	public static String SERVER_ID = "server_id";
	public static String SERVER_NAME = "server_name";

	public static String GOOGLE_CLIENT_ID = "googleOAuthClientId";
	public static String GOOGLE_RSA_KEY = "googleBase64RsaKey";

	public static String LOGIN_FACEBOOK = "login_facebook";
	public static String LOGIN_GOOGLE = "login_google";
	
	public static Boolean floatButtonStatus = false;
	public static Boolean loginStatus = false;
	public static Boolean logoutStatus = false;
    public static boolean appEnterBackground=false;
	public static boolean loginBecomeActivity=false;
	
	/**
	 * String-to-string maps. H5Bridge serializes initInfo and userInfo to JSON for the page, and
	 * each successful loginResult empties userInfo and refills it.
	 */
	public static HashMap<String, String> initInfo = new HashMap<String, String>();
	public static HashMap<String, String> userInfo = new HashMap<String, String>();
	public static HashMap<String, String> appInfo = new HashMap<String, String>();

	private static String xcpid = null;
	public static final String RmSDKActivityBroadcast = "com.mivivan.action.rmSDKActivityBroadcast";
	/**
	 * Handler codes that SdkWebView posts when a page starts and finishes loading.
	 */
	public static final int LoadStart= 20001;
	public static final int LoadFinsh= 20002;
	public static final int Google_SIGN_IN= 20003;

	public static  Boolean isActivity = false;
	public static  String promote = null;

    /**
     * The getters return the live map, so a change made through the returned map is seen by every
     * other reader.
     */
    public static HashMap<String, String> getInitInfo() {
		return initInfo;
	}

	/**
	 * The setters swap the map reference instead of copying entries, so code that kept the old map
	 * does not see later changes.
	 */
	public static void setInitInfo(HashMap<String, String> initInfo) {
		SDKGlobal.initInfo = initInfo;
	}

	public static HashMap<String, String> getUserInfo() {
		return userInfo;
	}

	public static void setUserInfo(HashMap<String, String> userInfo) {
		SDKGlobal.userInfo = userInfo;
	}

	public static HashMap<String, String> getAppInfo() {
		return appInfo;
	}

	public static void setAppInfo(HashMap<String, String> appInfo) {
		SDKGlobal.appInfo = appInfo;
	}



	public static String getXcpid() {
		return xcpid;
	}

	public static void setXcpid(String xcpid) {
		SDKGlobal.xcpid = xcpid;
	}




}
