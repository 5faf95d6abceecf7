/*
 * With audit.status "0" and three pay ways configured, the pay call shows an AlertDialog listing
 * Google Play, ABA Pay and Web payment. payWith picks an item. The tests check the order's
 * extension on the server and, for the web routes, the URL the WebDialog's WebView loaded. The
 * second test installs the ABA package, so ABA Pay first starts the ABA app for a result and opens
 * the checkout page only after RESULT_OK.
 */
package app.pay.aba;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.game.sdk.PayTest;
import game.pay.dialog.WebDialog;
import harness.GameHarness;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** With the audit state not 1 and several pay ways configured, the game's pay opens the chooser. */
@RunWith(RobolectricTestRunner.class)
public class PayChooserTest {
    GameHarness app;
    /**
     * The stub server's root URL, used to build the expected pay page URLs.
     */
    String base;

    @Before
    public void setUp() throws Exception {
        app = new GameHarness(new StubServer().set("audit.status", "0").set("login.support_pay", "1,132,10"));
        app.start();
        app.logInAs(app.server.createAccount("payer", "secret1"));
        base = "http://127.0.0.1:" + app.server.port() + "/";
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The game's pay; picks the chooser's item at this index. */
    void payWith(int item) {
        // Reset so the wait sees the chooser from this call and not one left over from an earlier
        // payWith.
        ShadowAlertDialog.reset();
        app.bridge().pay("onPay", PayTest.pay("101", "1"));
        GameHarness.waitFor("the chooser", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The item order is fixed: index 0 Google Play, 1 ABA Pay, 2 Web payment.
        assertEquals("[Google Play, ABA Pay, Web payment]", Arrays.toString(shadowOf(chooser).getItems()));
        shadowOf(chooser).clickOnItem(item);
    }

    String pageShown() {
        GameHarness.waitFor("the pay page", () -> ShadowDialog.getLatestDialog() instanceof WebDialog);
        Dialog page = ShadowDialog.getLatestDialog();
        // Takes the first child of the dialog's content view as its WebView.
        return shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
    }

    String route(String orderId) {
        synchronized (app.server) {
            return app.server.orders.get(orderId).get("extension");
        }
    }

    @Test
    public void chooserShowsTheWaysAndEachRuns() {
        payWith(0);
        // Google Play with no purchase set fails with 10006; its extension records payWay 1 and a
        // siaPayCode.
        assertEquals("onPay(10006)", app.waitForJs("onPay("));
        assertTrue(route("500001").contains("\"payWay\":\"1\""));
        assertTrue(route("500001").contains("\"siaPayCode\""));

        payWith(1);
        // Without the ABA app installed, ABA Pay opens the web pay page for its order directly.
        assertEquals(base + "login-server/pay/500002", pageShown());
        assertTrue(route("500002").contains("\"payRoute\":\"132\""));

        payWith(2);
        assertEquals(base + "login-server/pay/500003", pageShown());
        // The web route records the SKU gems_60 for product 101.
        assertTrue(route("500003").contains("\"skuId\":\"gems_60\""));
    }

    @Test
    public void abaPayOpensTheAbaAppThenTheCheckout() {
        PackageInfo aba = new PackageInfo();
        aba.packageName = "com.paygo24.ibank";
        shadowOf(app.activity.getPackageManager()).installPackage(aba);
        payWith(1);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The one-element array lets the lambda hand back the started activity.
        GameHarness.waitFor("the ABA app", () -> (started[0] = shadowOf(app.activity).getNextStartedActivityForResult()) != null);
        assertEquals("abamobilebank://ababank.com?type=payway&order=500001", started[0].intent.getDataString());
        // Returning RESULT_OK from the ABA app leads to the checkout page.
        shadowOf(app.activity).receiveResult(started[0].intent, Activity.RESULT_OK, null);
        assertEquals(base + "login-server/pay/500001", pageShown());
    }
}
