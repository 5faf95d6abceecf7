/*
 * Static entry points named after the AdEventListener events; each takes the listener as its first
 * argument.
 */
package app.reward.callback;

/**
 * No-op default handlers for AdEventListener events.
 */
public final class AdCallbackHelper {

    public static void fireReward(AdEventListener listener) {
    }

    /**
     * None of the arguments is read, so any of them may be null without error.
     */
    public static void fireFail(AdEventListener listener, String error, String msg) {
    }

    public static void fireClose(AdEventListener listener) {
    }

    public static void fireShow(AdEventListener listener) {
    }
}
