/*
 * Single entry point that routes account, authorization and coin operations to a pluggable
 * platform adapter and relays outcomes to one WemixCallback. Callers take the shared instance from
 * getInstance, assign platformAdapter and set a callback before use. Every operation logs, then
 * checks the adapter. When it is missing, withdraw and recharge report -1, refresh reports -1 with
 * null data, and authorize and getCoinCount return with no callback.
 */
package app.game.sdk.wemix;

import app.game.sdk.GameHelper;
import app.game.sdk.wemix.callback.WemixCallback;
import app.game.sdk.wemix.platform.WemixPlatformAdapter;
import app.game.sdk.wemix.result.WemixResult;

public class WemixManager {

    /**
     * Starts empty and is passed as the user id to authorize, recharge and withdraw; nothing in
     * this class assigns it.
     */
    public String userId = "";

    public static WemixManager instance;

    public WemixCallback callback;
    public WemixPlatformAdapter platformAdapter;

    public void setCallback(WemixCallback callback) {
        this.callback = callback;
    }

    /**
     * Lazily creates the instance on the first call and returns that same one afterward, with no
     * locking.
     */
    public static WemixManager getInstance() {
        if (instance == null) {
            instance = new WemixManager();
        }
        return instance;
    }

    public void withdrawScoreCoin(String orderCode, String amount, String createTime, WemixResult result) {
        GameHelper.log(TAG, "sdkWemixExchangeScoreCoin 提现 ");
        if (isAdapterMissing()) {
            notifyExchangeResult(-1);
            return;
        }
        platformAdapter.withdrawScoreCoin(userId, orderCode, amount, createTime, result);
    }

    public void rechargeCoinProp(int attachAmount, String orderCode, String amount, String createTime, WemixResult result) {
        GameHelper.log(TAG, "sdkWemixExchangeCoinProp 充值");
        if (isAdapterMissing()) {
            notifyPropResult(-1);
            return;
        }
        // The parameters are reordered here: attachAmount comes first in this method but third in
        // the adapter call, after userId and orderCode.
        platformAdapter.rechargeCoinProp(userId, orderCode, attachAmount, amount, createTime, result);
    }
    public void getCoinCount() {
        GameHelper.log(TAG, "sdkWemixGetCoinCount");
        if (isAdapterMissing()) {
            return;
        }
        platformAdapter.getCoinCount();
    }
    public void refreshAccount(WemixResult result) {
        GameHelper.log(TAG, "sdkWemixRefreshAccount");
        if (isAdapterMissing()) {
            notifyAccountRefreshed(-1, null);
            return;
        }
        platformAdapter.refreshAccount(result);
    }
    public void authorize(WemixResult result) {
        GameHelper.log(TAG, "sdkWemixAuthorization 充值授权");
        if (isAdapterMissing()) {
            return;
        }
        platformAdapter.authorize(userId, result);
    }

    public final boolean isAdapterMissing() {
        if (platformAdapter == null) {
            GameHelper.log(TAG, "platformWemixAdapter 为空，请检查配置");
            return true;
        }
        return false;
    }

    public String getUserId() {
        return userId;
    }
    /**
     * Like the other notify methods, it checks for a null callback, so with no callback set the
     * code is dropped instead of throwing.
     */
    public void notifyExchangeResult(int code) {
        if (callback != null) {
            callback.onExchangeResult(code);
        }
    }

    public void notifyPropResult(int code) {
        if (callback != null) {
            callback.onPropResult(code);
        }
    }

    public void notifyAccountRefreshed(int status, String data) {
        GameHelper.log(TAG, "onReFreshUserAccount type：" + status);
        if (callback != null) {
            callback.onAccountRefreshed(status, data);
        }
    }



    public static final String TAG = "cz1c";
}
