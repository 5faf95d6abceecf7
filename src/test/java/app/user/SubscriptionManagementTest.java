package app.user;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import harness.GameHarness;
import harness.QuickLogin;
import stub.server.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** S16: after login the game learns subscriptions are supported; loadSysSubscribe opens Play's subscriptions page. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionManagementTest {
    GameHarness app = new GameHarness(new StubServer().set("audit.status", "0"));

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void loadSysSubscribeOpensSubscriptionManagement() throws Exception {
        QuickLogin.storeSession(app.server, "player1");
        app.start();
        QuickLogin.login(app);
        app.waitForJs("gwSupportSubscribe()");
        app.bridge().loadSysSubscribe("", "");
        Intent[] opened = new Intent[1];
        GameHarness.waitFor("the subscriptions page", () -> (opened[0] = shadowOf(app.activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", opened[0].getDataString());
    }
}
