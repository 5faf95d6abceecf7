/*
 * Static dispatch method taking a ResultCallback and a string; its body is empty.
 */
package app.game.sdk;

public final class CallbackDispatcher {

    public static void dispatch(ResultCallback callback, String str) {
    }
}
