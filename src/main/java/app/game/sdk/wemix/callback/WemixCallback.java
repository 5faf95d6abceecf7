package app.game.sdk.wemix.callback;

/**
 * Wemix 回调接口，用于返回充值、提现、刷新账号等操作的结果
 */
public interface WemixCallback {
    /**
     * 提现回调
     * @param status -1 失败
     */
    void onExchangeResult(int status);

    /**
     * 刷新账号
     * @param status -1 失败
     */
    void onAccountRefreshed(int status,String data);
    /**
     * 充值回调
     * @param status -1 失败
     */
    void onPropResult(int status);


}
