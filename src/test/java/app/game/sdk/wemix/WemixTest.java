/*
 * Calls JsBridge's sdkWemix methods with game JSON and checks two things: the JavaScript callbacks
 * that carry the platform's answers, and the argument lists StubWemixPlatform records in its
 * static calls list. setUp clears that list and sets exchanges to refused before starting, since
 * both are static and would otherwise carry over between tests.
 */
package app.game.sdk.wemix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.game.sdk.JsBridge;
import app.game.sdk.wemix.platform.StubWemixPlatform;
import harness.GameHarness;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The game page's Wemix calls reach the platform (the adapter the app hands WemixManager) and its answers reach the game. */
@RunWith(RobolectricTestRunner.class)
public class WemixTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own harness and server.
     */
    private final GameHarness app = new GameHarness(new StubServer());

    @Before
    public void setUp() throws Exception {
        StubWemixPlatform.calls.clear();
        StubWemixPlatform.setAcceptExchanges(false);
        app.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void wemixCallsReachThePlatformWithTheGamesValuesAndItsAnswersReachTheGame() {
        JsBridge bridge = app.bridge();
        bridge.sdkWemixRefreshAccount("onRefresh", "{\"role_id\":\"r7\",\"server_id\":3}");
        String refreshed = app.waitForJs("onRefresh(");
        // The account the refresh produced, read back from WemixManager; the callbacks are
        // expected to carry it.
        String account = WemixManager.getInstance().userId;
        assertTrue(account.startsWith("0x"));
        assertEquals("javascript:onRefresh('{\"account\":\"" + account + "\",\"code\":0}')", refreshed);
        bridge.sdkWemixGetAccount("onAccount", "{}");
        assertEquals("javascript:onAccount('{\"account\":\"" + account + "\"}')", app.waitForJs("onAccount("));

        StubWemixPlatform.setAcceptExchanges(true);
        // With exchanges accepted, the withdraw answers code 0.
        bridge.sdkWemixExchangeScoreCoin("onWithdraw", "{\"exchange_ratio\":\"100\",\"exchange_coin\":\"5\",\"role_id\":\"r7\",\"server_id\":3}");
        assertEquals("javascript:onWithdraw('{\"code\":0}')", app.waitForJs("onWithdraw("));
        bridge.sdkWemixExchangeCoinProp("onRecharge", "{\"exchange_id\":12,\"exchange_num\":\"2\",\"exchange_ratio\":\"100\",\"role_id\":\"r7\",\"server_id\":3}");
        assertEquals("javascript:onRecharge('{\"code\":0}')", app.waitForJs("onRecharge("));
        bridge.sdkWemixGetCoinCount("onCoins", "{}");
        bridge.sdkWemixAuthorization("onAuthorize", "{\"role_id\":\"r7\",\"server_id\":3}");
        // The coin count and authorize answers are not awaited; instead the test waits for five
        // recorded calls. getAccount adds none, as the expected list shows.
        GameHarness.waitFor("the calls", () -> StubWemixPlatform.calls.size() == 5);

        // Each entry is the method name followed by the arguments the platform received: server_id
        // as the number 3, exchange values as the game's strings or numbers, and null where an
        // argument arrived as null.
        assertEquals(Arrays.asList(
                Arrays.asList("refreshAccount", 3, "r7"),
                Arrays.asList("withdrawScoreCoin", account, "100", null, "5", 3, "r7"),
                Arrays.asList("rechargeCoinProp", account, "100", 12, null, "2", 3, "r7"),
                Arrays.asList("getCoinCount"),
                Arrays.asList("authorize", account, 3, "r7")), StubWemixPlatform.calls);
    }

    @Test
    public void exchangesAreRefusedUnlessThePlatformAccepts() {
        app.bridge().sdkWemixExchangeScoreCoin("onWithdraw", "{\"exchange_ratio\":\"100\",\"exchange_coin\":\"5\",\"role_id\":\"r7\",\"server_id\":3}");
        // A refused exchange answers code -1.
        assertEquals("javascript:onWithdraw('{\"code\":-1}')", app.waitForJs("onWithdraw("));
        // This recharge JSON has no exchange_ratio; it is refused with -1 all the same.
        app.bridge().sdkWemixExchangeCoinProp("onRecharge", "{\"exchange_id\":12,\"exchange_num\":\"2\",\"role_id\":\"r7\",\"server_id\":3}");
        assertEquals("javascript:onRecharge('{\"code\":-1}')", app.waitForJs("onRecharge("));
    }
}
