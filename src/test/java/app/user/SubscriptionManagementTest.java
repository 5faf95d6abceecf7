/*
 * Logs a player in and waits for the subscription-support call to reach the page. It then checks
 * that loadSysSubscribe starts a view intent aimed at Play's account subscriptions page.
 */
package app.user;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import harness.GameHarness;
import stub.server.StubServer;

import static org.junit.Assert.*;

/** After login the game learns subscriptions are supported; loadSysSubscribe opens Play's subscriptions page. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionManagementTest {
    GameHarness app = new GameHarness(new StubServer().set("audit.status", "0"));

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void loadSysSubscribeOpensSubscriptionManagement() throws Exception {
        app.start();
        app.logInAs(app.server.createAccount("player1", "secret1"));
        // Waiting for the support call puts the bridge call after the post-login setup that
        // announces subscriptions.
        app.waitForJs("gwSupportSubscribe()");
        app.bridge().loadSysSubscribe("", "");
        Intent opened = GameHarness.nextIntent(app.activity);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", opened.getDataString());
    }
}
