/*
 * Static readers over SdkConstants.cachedParams, which exchangeGoogleAccount and verifyGoogleCode
 * clear and refill from the server's data object, so each value comes from the most recent
 * successful login response.
 */
package app.sdk.facebook;

import app.core.SdkConstants;

public class UserSession {

    public static String getAccount() {
        return SdkConstants.cachedParams.get(SdkConstants.accountKey);
    }

    public static String getUserId() {
        return SdkConstants.cachedParams.get(SdkConstants.userIdKey);
    }

    /**
     * Returns the value stored under nicknameKey, not accountKey.
     */
    public static String getNickname() {
        return SdkConstants.cachedParams.get(SdkConstants.nicknameKey);
    }

    public static String getSession() {
        return SdkConstants.cachedParams.get(SdkConstants.sessionKey);
    }

    /**
     * GoogleLogin treats only the exact value "1" as a new user.
     */
    public static String getNewUserFlag() {
        return SdkConstants.cachedParams.get(SdkConstants.newUserKey);
    }

    public static String getExtra() {
        return SdkConstants.cachedParams.get(SdkConstants.extraKey);
    }
}
