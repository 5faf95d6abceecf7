/*
 * Builds absolute endpoint URLs for the SDK's user, security, payment, game and role calls. Every
 * public method hands a fixed path to addBaseUrl, which prefixes the current host, so nothing is
 * cached. A host change in SdkConfig therefore shows up on the next call. The class keeps no state
 * of its own.
 */
package app.core;

import app.sdk.core.SdkConfig;

public class ApiUrls {


    /**
     * Reads the host from the SdkConfig singleton on every call. If it returns null, Java string
     * concatenation in addBaseUrl yields a URL that begins with the text "null".
     */
    public static String getBaseUrl() {
        return SdkConfig.getInstance().getHost();
    }

    /**
     * Plain concatenation with no separator handling. Every path here begins with a slash, so a
     * host ending in a slash gives a doubled slash. A host H with "/api/v1/user/login" gives
     * H/api/v1/user/login.
     */
    private static String addBaseUrl(String path) {
        return getBaseUrl() + path;
    }

    public static String findUserUrl() {
        return addBaseUrl("/api/v1/user/find");
    }

    public static String bindMobileUrl() {
        return addBaseUrl("/api/v1/user/mobile/bind");
    }

    public static String loginUrl() {
        return addBaseUrl("/api/v1/user/login");
    }

    public static String roleRegisterUrl() {
        return addBaseUrl("/api/v1/receive/role/register");
    }

    public static String userInfoUrl() {
        return addBaseUrl("/api/v1/user/info");
    }

    public static String roleInfoUrl() {
        return addBaseUrl("/api/v1/receive/role/info");
    }

    public static String bindEmailUrl() {
        return addBaseUrl("/api/v1/user/email/bind");
    }

    public static String cancelAccountUrl() {
        return addBaseUrl("/api/v1/user/cancel/account");
    }

    public static String changePasswordUrl() {
        return addBaseUrl("/api/v1/user/password/modify");
    }

    public static String registerEmailUrl() {
        return addBaseUrl("/api/v1/user/register/email");
    }

    public static String loginGooglePlayUrl() {
        return addBaseUrl("/api/v1/user/login/googleplay");
    }

    public static String resetPasswordUrl() {
        return addBaseUrl("/api/v1/user/password/reset");
    }

    public static String realnameUrl() {
        return addBaseUrl("/api/v1/user/realname");
    }

    public static String loginFacebookUrl() {
        return addBaseUrl("/api/v1/user/login/facebook");
    }

    public static String securityCheckUrl() {
        return addBaseUrl("/api/v1/security/codecheck");
    }

    public static String payGoogleUrl() {
        return addBaseUrl("/api/v1/pay/google");
    }

    public static String gameInitUrl() {
        return addBaseUrl("/api/v1/game/init");
    }

    public static String registerMobileUrl() {
        return addBaseUrl("/api/v1/user/register/mobile");
    }

    public static String setNicknameUrl() {
        return addBaseUrl("/api/v1/user/nickname/set");
    }

    public static String gameNoticeUrl() {
        return addBaseUrl("/api/v1/game/notice");
    }

    public static String userDeviceUrl() {
        return addBaseUrl("/api/v1/user/device");
    }

    public static String generateUserUrl() {
        return addBaseUrl("/api/v1/user/generate");
    }

    public static String deviceGameUrl() {
        return addBaseUrl("/api/v1/game/device");
    }

    public static String securityCodeUrl() {
        return addBaseUrl("/api/v1/security/code");
    }

    public static String loginGoogleUrl() {
        return addBaseUrl("/api/v1/user/login/google");
    }

    public static String payOfficialUrl() {
        return addBaseUrl("/api/v1/pay/official");
    }

    public static String createOrderUrl() {
        return addBaseUrl("/api/v1/pay/order/create");
    }

    public static String captchaUrl() {
        return addBaseUrl("/api/v1/security/captcha");
    }

    /**
     * The only path here outside the /api/v1 prefix; it sits directly under /api.
     */
    public static String policyUrl() {
        return addBaseUrl("/api/policy");
    }

    public static String registerUrl() {
        return addBaseUrl("/api/v1/user/register");
    }

    public static String roleLoginUrl() {
        return addBaseUrl("/api/v1/receive/role/login");
    }
}
