/*
 * Runs the SMS-code register, opened from the landing page's register button under the default
 * register_mode. One test sends a code, enters it, accepts the agreement and expects the game to
 * be entered with the phone number as the account. The other steps through the page's refusals in
 * their order: phone, code, agreement, then a wrong code.
 */
package account.security;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import harness.GameHarness;
import stub.server.StubServer;

import static harness.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Register or log in by an SMS code (PhoneRegisterPage), opened when register_mode is 1. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRegisterPageTest {
    GameHarness app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void smsCodeRegistersAndEntersGame() throws Exception {
        app = new GameHarness(new StubServer());
        app.start();
        app.playGamePage();
        Activity page = tapThrough(app.openLogin(), "btn_register");
        type(page, "et_phone", "13800000001");
        tap(page, "tv_code");
        GameHarness.waitFor("the countdown", () -> text(page, "tv_code").equals("59s"));
        // The code button stays disabled while the countdown runs.
        assertFalse(view(page, "tv_code").isEnabled());
        // The code is requested with the quick_login scene.
        assertEquals("quick_login", app.server.await("/api/v1/security/code", 0).params.get("scene"));
        type(page, "et_code", app.server.lastCode("13800000001"));
        tap(page, "iv_check");
        tap(page, "btn_resgister");
        assertEnteredGame(app, "13800000001");
        assertTrue(page.isFinishing());
    }

    @Test
    public void emptyFieldsAgreementAndWrongCodeStopTheRegister() throws Exception {
        app = new GameHarness(new StubServer());
        app.start();
        app.playGamePage();
        Activity page = tapThrough(app.openLogin(), "btn_register");
        assertEquals(string(page, "pleaseEnterMobileNumDesc"), toastOf(page, "tv_code"));
        type(page, "et_phone", "13800000002");
        assertEquals(string(page, "getMsgCode"), toastOf(page, "btn_resgister"));
        type(page, "et_code", "123456");
        assertEquals(string(page, "qgxzcxyhyszc"), toastOf(page, "btn_resgister"));
        // All of these refusals come before any register request is made.
        assertTrue(app.server.received("/api/v1/user/register/mobile").isEmpty());

        // Only now is a code sent, so the server has one to compare against.
        assertEquals("Code sent", toastOf(page, "tv_code"));
        // Picks a code sure to differ from the issued one: if the server sent 123456 the test
        // types 654321, and otherwise it types 123456.
        type(page, "et_code", app.server.lastCode("13800000002").equals("123456") ? "654321" : "123456");
        tap(page, "iv_check");
        assertEquals("Wrong code", toastOf(page, "btn_resgister"));
        assertFalse(page.isFinishing());
        assertFalse(enteredGame(app));
    }
}
