/*
 * Walks the phone-binding flow for a logged-in account. The player goes from the personal centre
 * to the bind page, sends a code, and is refused for a missing or wrong code. The right code then
 * leads to the success page, and its OK closes it. setUp logs gina in, so each test begins with
 * her session. The stub server both issues the code and records the bound number on her account.
 */
package app.sdk.core.account;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import harness.GameHarness;
import stub.server.StubServer;

import static harness.Screens.*;
import static org.junit.Assert.*;

/** Bind a phone from the personal centre, then the bind-success page. */
@RunWith(RobolectricTestRunner.class)
public class BindPhonePageTest {
    GameHarness app = new GameHarness(new StubServer());
    StubServer.Account gina = app.server.createAccount("gina", "pw");

    @Before
    public void setUp() throws Exception {
        app.start();
        app.logInAs(gina);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void bindsAPhoneWithItsCode() throws Exception {
        Activity centre = openPersonalCentre(app);
        tap(centre, "rl_phone");
        Activity page = GameHarness.next(centre);
        assertEquals("BindPhoneActivity", page.getIntent().getStringExtra("activityTypeEnum"));

        // Tapping send with no phone entered only toasts. With a number it sends a register
        // request with scene bind and starts a 60-second countdown that disables the button.
        assertEquals("Please enter your phone number", toastOf(page, "tv_code"));
        type(page, "et_phone", "5551234");
        assertEquals("Code sent", toastOf(page, "tv_code"));
        assertEquals("bind", app.server.received("/api/v1/user/register").get(0).params.get("scene"));
        assertEquals("60s", text(page, "tv_code"));
        assertFalse(view(page, "tv_code").isEnabled());
        // Reaching 59s shows the countdown ticks down from 60 on its own.
        GameHarness.waitFor("the countdown", () -> text(page, "tv_code").equals("59s"));

        // An empty code and then a wrong code each toast, and the page stays open after both.
        assertEquals("Please enter the verification code", toastOf(page, "btn_ok"));
        type(page, "et_code", "000000");
        assertEquals("Wrong code", toastOf(page, "btn_ok"));
        assertFalse(page.isFinishing());

        type(page, "et_code", app.server.lastCode("5551234"));
        tap(page, "btn_ok");
        Activity success = GameHarness.next(page);
        assertEquals("BindPhoneSuccessActivity", success.getIntent().getStringExtra("activityTypeEnum"));
        assertEquals("5551234", text(success, "tv_phone"));
        assertEquals("gina", text(success, "tv_account"));
        // The account object is also touched by the server thread, so it is read under the
        // server's lock.
        synchronized (app.server) {
            assertEquals("5551234", gina.mobile);
        }
        tap(success, "btn_ok");
        assertTrue(success.isFinishing());
        // OK on the success page only finishes it and starts no further screen.
        assertNull(org.robolectric.Shadows.shadowOf(success).getNextStartedActivity());
    }
}
