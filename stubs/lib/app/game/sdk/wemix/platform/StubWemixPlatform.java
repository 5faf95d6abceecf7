// Stand-in for the Wemix platform (the outside wallet and coin-exchange service that a
// WemixPlatformAdapter reaches). Each call is kept with the values it got. A refresh answers this
// install's account (made once per process) and keeps it as WemixManager's userId; an exchange is
// refused (-1) unless a test's own call to setAcceptExchanges accepted it (0). The coin count and
// the authorization have no answer path in the app, so they are only kept.
package app.game.sdk.wemix.platform;

import app.game.sdk.wemix.WemixManager;
import app.game.sdk.wemix.result.WemixResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class StubWemixPlatform extends WemixPlatformAdapter {
    /** Test hook: each call, as its name followed by its values (a WemixResult as serverId, roleId). */
    public static final List<List<Object>> calls = new ArrayList<>();
    private static volatile boolean acceptExchanges;

    private final String account = "0x" + UUID.randomUUID().toString().replace("-", "");

    /** Test hook: whether exchanges go through; false (the default) refuses them. */
    public static void setAcceptExchanges(boolean accept) {
        acceptExchanges = accept;
    }

    private static void keep(Object... values) {
        synchronized (calls) {
            calls.add(Arrays.asList(values));
        }
    }

    @Override
    public void authorize(String userId, WemixResult result) {
        keep("authorize", userId, result.serverId, result.roleId);
    }

    @Override
    public void refreshAccount(WemixResult result) {
        keep("refreshAccount", result.serverId, result.roleId);
        WemixManager.getInstance().userId = account;
        WemixManager.getInstance().notifyAccountRefreshed(0, account);
    }

    @Override
    public void getCoinCount() {
        keep("getCoinCount");
    }

    @Override
    public void rechargeCoinProp(String userId, String orderCode, int attachAmount, String amount, String createTime, WemixResult result) {
        keep("rechargeCoinProp", userId, orderCode, attachAmount, amount, createTime, result.serverId, result.roleId);
        WemixManager.getInstance().notifyPropResult(acceptExchanges ? 0 : -1);
    }

    @Override
    public void withdrawScoreCoin(String userId, String orderCode, String amount, String createTime, WemixResult result) {
        keep("withdrawScoreCoin", userId, orderCode, amount, createTime, result.serverId, result.roleId);
        WemixManager.getInstance().notifyExchangeResult(acceptExchanges ? 0 : -1);
    }
}
