/*
 * Abstract bridge that WemixManager delegates every operation to. Authorize, recharge and withdraw
 * receive the manager's stored userId; refreshAccount and getCoinCount do not.
 */
package app.game.sdk.wemix.platform;

import app.game.sdk.wemix.result.WemixResult;

public abstract class WemixPlatformAdapter {

    public abstract void authorize(String userId, WemixResult result);

    public abstract void refreshAccount(WemixResult result);

    public abstract void getCoinCount();

    public abstract void rechargeCoinProp(String userId, String orderCode, int attachAmount, String amount, String createTime, WemixResult result);

    public abstract void withdrawScoreCoin(String userId, String orderCode, String amount, String createTime, WemixResult result);
}
