/*
 * Checks the quick register page. The server generates an account and password and the page shows
 * them; the register button then checks the agreement first and the password second. Registering
 * with a chosen password claims the generated account on the server and opens the success page
 * with the account and password, without entering the game. The test then waits for the sign-up
 * events the registration logs on both Firebase Analytics and Facebook's app events.
 */
package account.security;

import android.app.Activity;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import harness.GameHarness;
import stub.server.StubServer;

import static harness.GameHarness.trackedEvents;
import static harness.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Quick register with a generated account (RegisterPage), and its sign-up report. */
@RunWith(RobolectricTestRunner.class)
public class RegisterPageTest {
    GameHarness app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void quickRegisterClaimsTheGeneratedAccountOnceAgreed() throws Exception {
        app = new GameHarness(new StubServer());
        app.start();
        app.playGamePage();
        Activity page = tapThrough(app.openLogin(), "btn_quick");
        GameHarness.waitFor("the generated account", () -> !text(page, "et_account").isEmpty());
        String account = text(page, "et_account");
        StubServer.Account generated = app.server.findAccount(account);
        // The password field starts out holding the generated password that the server stores.
        assertEquals(generated.password, text(page, "et_pwd"));

        // The agreement is checked before the password, so an unchecked box is refused even while
        // a password is filled in.
        assertEquals(string(page, "qgxzcxyhyszc"), toastOf(page, "btn_register"));
        tap(page, "iv_check");
        type(page, "et_pwd", "");
        assertEquals(string(page, "enterYouPW"), toastOf(page, "btn_register"));
        assertTrue(app.server.received("/api/v1/user/register").isEmpty());

        type(page, "et_pwd", "chosen-pw");
        tap(page, "btn_register");
        Activity success = GameHarness.next(page);
        assertEquals("RegisterSuccessActivity", success.getIntent().getStringExtra("activityTypeEnum"));
        assertEquals(account, success.getIntent().getStringExtra("account"));
        assertEquals("chosen-pw", success.getIntent().getStringExtra("pwd"));
        assertTrue(page.isFinishing());
        synchronized (app.server) {
            assertTrue(generated.claimed);
            // The server now holds the chosen password instead of the generated one.
            assertEquals("chosen-pw", generated.password);
        }
        assertFalse(enteredGame(app));
        // The registration is logged on both trackers with the SDK's platform name.
        GameHarness.waitFor("the sign-up events", () -> trackedEvents().contains("sign_up"));
        // The combined string lists Firebase's sign_up first and Facebook's registration event
        // second.
        assertEquals("sign_up | fb_mobile_complete_registration", trackedEvents());
        assertEquals("yoxido", FirebaseAnalytics.loggedEvents.get(0).second.getString("content"));
        assertEquals("yoxido", AppEventsLogger.loggedEvents.get(0).params.getString("fb_registration_method"));
    }
}
