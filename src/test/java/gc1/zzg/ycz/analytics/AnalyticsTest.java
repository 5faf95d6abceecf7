/*
 * Feeds the game's analysisLogEvent and pay calls through the JsBridge. It then checks what
 * reaches the StubServer's role and payment endpoints and which event names the Firebase and
 * Facebook loggers record. The role helper builds the event JSON with a createTime in epoch
 * seconds, set back by a given number of days, and that age decides which retention day is
 * reported. Each test logs in first and then clears both loggers, so trackedEvents holds only the
 * events under test: Firebase names before the "|", Facebook names after it.
 */
package gc1.zzg.ycz.analytics;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivivan.sdk.GWSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import harness.GameHarness;
import stub.server.StubServer;

import static harness.GameHarness.trackedEvents;
import static org.junit.Assert.*;

/** The game's analysisLogEvent calls and purchases reach the server and both trackers (registration: RegisterPageTest). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Seconds in a day; createTime is in seconds, while the preference values below are in
     * milliseconds, which is why that use multiplies by 1000.
     */
    static final long DAY = 86400;
    GameHarness app = new GameHarness(new StubServer().set("audit.status", "0"));

    @After
    public void tearDown() {
        app.stop();
    }

    void logEvent(String json) {
        app.bridge().analysisLogEvent("", json);
    }

    static String role(int type, String roleId, long createdDaysAgo, String extra) {
        // For example, createdDaysAgo 2 gives the current second minus 172800.
        long created = System.currentTimeMillis() / 1000 - createdDaysAgo * DAY;
        return "{\"evenType\":" + type + ",\"server_id\":3,\"role_id\":\"" + roleId + "\",\"role_name\":\"Hero\","
                + "\"createTime\":\"" + created + "\"" + extra + "}";
    }

    static void clearEvents() {
        FirebaseAnalytics.loggedEvents.clear();
        AppEventsLogger.loggedEvents.clear();
    }

    @Test
    public void gameEventsReachServerAndTrackers() throws Exception {
        app.start();
        app.logInAs(app.server.createAccount("player1", "secret1"));
        // A quick login logs gw_account_login once to each tracker.
        assertEquals("gw_account_login | gw_account_login", trackedEvents());
        clearEvents();
        // A type 7 login for a role created 2 days ago logs a login plus the day-3 retention
        // event. Types 6, 2, 9 and 11 then add role creation, level 5, VIP level 3 and the stage,
        // in that order, in the expected list.
        logEvent(role(7, "r1", 2, ",\"role_level\":\"5\""));
        logEvent(role(6, "r1", 0, ""));
        logEvent(role(2, "r1", 0, ",\"role_level\":\"5\",\"role_vip\":2"));
        logEvent(role(2, "r1", 0, ",\"role_level\":\"6\"")); // not a level that is reported
        logEvent(role(9, "r1", 0, ",\"role_level\":\"5\",\"viplv_change\":\"3\""));
        logEvent("{\"evenType\":11,\"pass_stage\":\"20003\"}");
        // The stage event is logged last, so once its name ends the list the earlier reports are
        // in.
        GameHarness.waitFor("the reports", () -> trackedEvents().endsWith("gw_complete_stage_20003"));
        StubServer.Received login = app.server.await("/api/v1/receive/role/login", 5000);
        assertEquals("r1 Hero 3", login.params.get("role_id") + " " + login.params.get("role_name") + " " + login.params.get("server_id"));
        StubServer.Received register = app.server.await("/api/v1/receive/role/register", 5000);
        assertEquals("r1 Hero 3", register.params.get("role_id") + " " + register.params.get("role_name") + " " + register.params.get("server_id"));
        StubServer.Received level = app.server.await("/api/v1/receive/role/info", 5000);
        assertEquals("r1 5 2 3", level.params.get("role_id") + " " + level.params.get("role_level") + " "
                + level.params.get("role_vip") + " " + level.params.get("server_id"));
        // Only the level-5 event posts role/info; the level-6 one posts nothing, so exactly one
        // request arrives.
        assertEquals(1, app.server.received("/api/v1/receive/role/info").size());
        assertEquals("login gw_login_keep_3 gw_role_create gw_level_5 gw_viplevel_3 gw_complete_stage_20003 | "
                + "gw_role_login gw_remain_day3 gw_role_create gw_level_5 gw_viplevel_3 gw_complete_stage_20003", trackedEvents());
    }

    @Test
    public void purchasesAreLoggedAndTheFirstOncePerRole() throws Exception {
        app.start();
        app.logInAs(app.server.createAccount("player1", "secret1"));
        clearEvents();
        BillingClient.setNextPurchase(1);
        app.bridge().pay("onPay", "{\"money\":499,\"moneyType\":\"USD\",\"type\":1,\"productId\":\"101\",\"productName\":\"Gems\","
                + "\"server_id\":3,\"server_name\":\"S3\",\"role_name\":\"Hero\",\"role_level\":5,\"role_id\":\"r1\",\"payWay\":\"1\"}");
        GameHarness.waitFor("the purchase events", () -> trackedEvents().endsWith("gw_first_purchase"));
        // A role's first purchase logs both the purchase event and gw_first_purchase to each
        // tracker.
        assertEquals("purchase gw_first_purchase | fb_mobile_purchase gw_first_purchase", trackedEvents());
        // The transaction id is the purchase's order id, as Play reported it.
        String receipt = app.server.await("/api/v1/pay/google", 5000).params.get("receipt");
        String orderId = new JSONObject(new JSONObject(receipt).getString("INAPP_PURCHASE_DATA")).getString("orderId");
        assertEquals(orderId, FirebaseAnalytics.loggedEvents.get(0).second.getString("transaction_id"));
        // money 499 becomes a value of 4.99, so the amount is divided by 100 before it is logged.
        assertEquals(4.99, FirebaseAnalytics.loggedEvents.get(0).second.getDouble("value"), 0.001);
        assertEquals(4.99, AppEventsLogger.loggedEvents.get(0).purchaseAmount.doubleValue(), 0.001);
        clearEvents();
        GWSDK.getInstance().reportPurchase(app.activity, "0.99", "gems_10", "r1", new Purchase("{\"orderId\":\"GPA.1\"}", ""));
        GWSDK.getInstance().reportPurchase(app.activity, "0.99", "gems_10", "r2", new Purchase("{\"orderId\":\"GPA.2\"}", ""));
        // r1 has already bought, so its call logs only a purchase; r2's call logs a purchase and
        // its first-purchase event, giving purchase, purchase, gw_first_purchase.
        assertEquals("purchase purchase gw_first_purchase | fb_mobile_purchase fb_mobile_purchase gw_first_purchase", trackedEvents());
    }

    @Test
    public void retentionIsLoggedOnDays1_3_7OncePerDayAndRole() throws Exception {
        app.start();
        app.logInAs(app.server.createAccount("player1", "secret1"));
        clearEvents();
        logEvent(role(7, "r1", 0, ""));
        logEvent(role(7, "r1", 0, ""));
        logEvent(role(7, "r2", 1, ""));
        GameHarness.waitFor("the role logins", () -> app.server.received("/api/v1/receive/role/login").size() == 3);
        // Three role logins reach the server, but each tracker shows two logins, so one of r1's
        // two same-day calls logs nothing. r1 was created today and gets day 1; r2, created a day
        // ago, is on day 2, which has no retention event.
        assertEquals("login gw_login_keep_1 login | gw_role_login gw_remain_day1 gw_role_login", trackedEvents());
        clearEvents();
        // r3 logged in yesterday, on its sixth day: today is its seventh
        String yesterday = String.valueOf(System.currentTimeMillis() - DAY * 1000);
        // Yesterday's time in milliseconds is stored under key r3 in each of the four preference
        // files, so the role already has a login recorded for the day before.
        for (String file : new String[]{"gwgg_firstLogin", "gwgg_remainLoginDay", "gwfb_firstLogin", "gwfb_remainLoginDay"}) {
            app.activity.getSharedPreferences(file, 0).edit().putString("r3", yesterday).commit();
        }
        logEvent(role(7, "r3", 6, ""));
        // The repeat on the same day only reaches the server, leaving one login and one day-7
        // event per tracker.
        logEvent(role(7, "r3", 6, ""));
        GameHarness.waitFor("the role logins", () -> app.server.received("/api/v1/receive/role/login").size() == 5);
        assertEquals("login gw_login_keep_7 | gw_role_login gw_remain_day7", trackedEvents());
    }
}
