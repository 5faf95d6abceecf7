/*
 * Callback set for SDK outcomes: coded results, messages, login results, errors, success,
 * cancellation, progress.
 */
package app.game.sdk;

public interface SdkListener {

    void onResult(int code, String msg);

    void onMessage(String msg);

    void onLoginResult(int code, String msg);

    void onErrorCode(int code);

    void onSuccess(String msg);

    void onCancel();

    void onProgress(int progress);
}
