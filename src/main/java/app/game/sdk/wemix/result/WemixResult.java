package app.game.sdk.wemix.result;

/**
 * Wemix SDK 操作结果类
 */
public class WemixResult {
    /**
     * The constructor keeps neither code nor message.
     */
    public WemixResult(int code, String message) {
    }
}
