/*
 * Sends the game's pay call through app.bridge().pay with the JSON from pay(), against a
 * StubServer configured with support_pay "1,132,10" and a logged-in account. Results are read from
 * three places: the onPay( JavaScript the app evaluates with a code (10006 for failure, 10007 for
 * paid), the server's orders map, and the billing client's purchases.
 * BillingClient.setNextPurchase decides whether the next billing flow ends purchased. The server
 * numbers orders from 500001 in each test. Tests cover unpaid and paid purchases and a purchase
 * whose verification fails, is saved in GWPayLoseOrder, and is resent when MainActivity starts
 * again. They also cover the call throttles, the init check for pay way 2, and subscriptions.
 */
package app.game.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.mivivan.myapplication.MainActivity;
import com.mivivan.sdk.GWSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.sdk.core.SdkUtil;
import app.user.GooglePayManager;
import harness.GameHarness;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's JS pay, from JsBridge.pay through the order, the SDK pay and billing to the game's callback. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    GameHarness app;

    /** The game page's pay data for this product and pay way. */
    public static String pay(String productId, String payWay) {
        // Only productId and payWay vary; the amount 499 USD, the role and server S3 are fixed.
        // PayChooserTest reuses this.
        return "{\"money\":499,\"moneyType\":\"USD\",\"type\":1,\"productId\":\"" + productId + "\",\"productName\":\"60 gems\","
                + "\"server_id\":3,\"server_name\":\"S3\",\"role_name\":\"Hero\",\"role_level\":12,\"role_id\":\"r42\",\"payWay\":\"" + payWay + "\"}";
    }

    @Before
    public void setUp() throws Exception {
        // Audit state 1: the SDK pays though several pay ways are configured.
        app = new GameHarness(new StubServer().set("login.support_pay", "1,132,10"));
        app.start();
        app.logInAs(app.server.createAccount("payer", "secret1"));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Collects the evaluated onPay( calls in order, so their count shows how many pay calls were
     * answered.
     */
    List<String> answers() {
        List<String> out = new ArrayList<>();
        for (String s : app.js()) if (s.startsWith("onPay(")) out.add(s);
        return out;
    }

    /**
     * Returns null while no order with this id exists; the lost-order test polls on that.
     */
    Map<String, String> order(String id) {
        synchronized (app.server) {
            return app.server.orders.get(id);
        }
    }

    @Test
    public void unpaidAnswersFailure() {
        // No purchase was set, so billing does not complete: the order stays paid "0" and the game
        // gets 10006.
        app.bridge().pay("onPay", pay("101", "1"));
        assertEquals("onPay(10006)", app.waitForJs("onPay("));
        assertEquals("101", order("500001").get("productId"));
        assertEquals("0", order("500001").get("paid"));
    }

    @Test
    public void purchaseIsVerifiedConsumedAndReportedPaid() {
        BillingClient.setNextPurchase(Purchase.PurchaseState.PURCHASED);
        app.bridge().pay("onPay", pay("101", "1"));
        assertEquals("onPay(10007)", app.waitForJs("onPay("));
        assertEquals("1", order("500001").get("paid"));
        List<Purchase> owned = new ArrayList<>();
        // The assertion right after relies on this callback having run during the call; an empty
        // list means the purchase was consumed.
        GooglePayManager.getInstance().billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (r, list) -> owned.addAll(list));
        assertTrue("consumed", owned.isEmpty());
    }

    @Test
    public void unverifiedPurchaseIsSavedAndResentAtNextInit() throws Exception {
        BillingClient.setNextPurchase(Purchase.PurchaseState.PURCHASED);
        app.bridge().pay("onPay", pay("101", "1"));
        // The server forgets the order before the app gets its reply (the main looper is not run meanwhile).
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, String> made;
        // Polls every 10 ms, at most 3000 times (about 30 s), and keeps the order so it can be put
        // back later.
        for (int i = 0; (made = order("500001")) == null && i < 3000; i++) Thread.sleep(10);
        synchronized (app.server) {
            // Without the order, verification fails and the game gets 10006.
            app.server.orders.clear();
        }
        assertEquals("onPay(10006)", app.waitForJs("onPay("));
        // Lost orders are kept under their order id as JSON whose receipt contains that id.
        SharedPreferences lost = RuntimeEnvironment.getApplication().getSharedPreferences("GWPayLoseOrder", Context.MODE_PRIVATE);
        GameHarness.waitFor("the lost order", () -> lost.contains("500001"));
        assertTrue(new JSONObject(lost.getString("500001", "")).getString("receipt").contains("500001"));

        synchronized (app.server) {
            // Puts the order back so the resend can succeed.
            app.server.orders.put("500001", made);
        }
        // Setting up MainActivity again runs init, which resends the saved order; once it is paid,
        // the saved entry is removed.
        Robolectric.buildActivity(MainActivity.class).setup();
        GameHarness.waitFor("the resent order", () -> "1".equals(order("500001").get("paid")));
        GameHarness.waitFor("the lost order dropped", () -> lost.getAll().isEmpty());
    }

    @Test
    public void throttleAndRapidRepeat() {
        app.bridge().pay("onPay", pay("101", "1"));
        app.waitForJs("onPay(");
        // Past the rapid-repeat second (its clock set back), within two seconds: refused with the failure code.
        SdkUtil.lastCallTime -= 1000;
        app.bridge().pay("onPay", pay("101", "1"));
        // The refused call still answers, so two onPay answers are expected.
        GameHarness.waitFor("the second answer", () -> answers().size() == 2);
        assertEquals("onPay(10006)", answers().get(1));
        assertEquals("Too many requests, please wait a moment", ShadowToast.getTextOfLatestToast());
        // A double tap: the second pay within a second is dropped without an answer.
        SdkUtil.lastCallTime = 0;
        // Both clocks are reset so neither throttle counts the earlier calls.
        GWSDK.getInstance().lastRequestTime = 0;
        app.bridge().pay("onPay", pay("101", "1"));
        app.bridge().pay("onPay", pay("101", "1"));
        // Order 500004 is the test's sign that the double tap reached the server.
        GameHarness.waitFor("both orders", () -> order("500004") != null);
        long end = System.currentTimeMillis() + 1000;
        // Waits a full second so that a late answer to the dropped tap would be counted.
        GameHarness.waitFor("a second", () -> System.currentTimeMillis() > end);
        // First call, refused call and one of the double tap: three answers.
        assertEquals(3, answers().size());
    }

    @Test
    public void payWayTwoNeedsInitThenAsksTheServer() {
        // With init marked failed, pay way 2 shows the init toast instead of paying.
        GWSDK.initialized = false;
        app.bridge().pay("onPay", pay("101", "2"));
        GameHarness.waitFor("the init toast", () -> "SDK initialization failed".equals(ShadowToast.getTextOfLatestToast()));
        GWSDK.initialized = true;
        // The throttle clocks are reset so the retry is not refused as a repeat.
        SdkUtil.lastCallTime = 0;
        GWSDK.getInstance().lastRequestTime = 0;
        BillingClient.setNextPurchase(Purchase.PurchaseState.PURCHASED);
        app.bridge().pay("onPay", pay("101", "2"));
        assertEquals("onPay(10007)", app.waitForJs("onPay("));
        assertEquals(1, app.server.received("/api/v1/pay/official").size());
        // One answer only, so the failed-init attempt did not answer the game.
        assertEquals(1, answers().size());
    }

    @Test
    public void subscriptionIsBoughtOnASubOrderAndAcknowledged() {
        // Maps product 201 to the subscription SKU and points the app's URL at the stub server.
        app.bridge().appinfo("onAppInfo", "{\"orders\":{\"201\":\"vip_subscribe\"},\"url\":\"http://127.0.0.1:"
                + app.server.port() + "/\"}");
        BillingClient.setNextPurchase(Purchase.PurchaseState.PURCHASED);
        app.bridge().pay("onPay", pay("201", "1"));
        List<Purchase> owned = new ArrayList<>();
        // Queries subscriptions until one is present and acknowledged.
        GameHarness.waitFor("the subscription", () -> {
            GooglePayManager.getInstance().billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (r, list) -> {
                owned.clear();
                owned.addAll(list);
            });
            return !owned.isEmpty() && owned.get(0).isAcknowledged();
        });
        assertEquals("subscribe", order("500002").get("types"));
        assertTrue(owned.get(0).getOriginalJson().contains("500002"));
    }
}
