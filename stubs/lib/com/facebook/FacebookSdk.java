// Stand-in for the Facebook SDK's FacebookSdk: initialised only by sdkInitialize once an app id is
// set (there is no automatic start); nothing is sent, so there is no SDK log to switch on.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile boolean initialized;
    private static String applicationId;

    private FacebookSdk() {
    }

    public static void setIsDebugEnabled(boolean enabled) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized void sdkInitialize(Context context) {
        if (applicationId == null || applicationId.isEmpty()) {
            throw new FacebookException("A valid Facebook app id must be set before the SDK is initialized");
        }
        initialized = true;
    }
}
