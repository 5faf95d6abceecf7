/*
 * Runs the mail-code register from the login page with register_mode 2. The code button first
 * refuses an empty address, then sends a code and starts the countdown. The test reads the issued
 * code from the server, accepts the agreement and registers, and expects the game to be entered
 * with the address as the account.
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
import static org.junit.Assert.assertTrue;

/** Register or log in by a mail code (EmailRegisterPage), opened when register_mode is 2. */
@RunWith(RobolectricTestRunner.class)
public class EmailRegisterPageTest {
    GameHarness app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void mailCodeRegistersAndEntersGame() throws Exception {
        app = new GameHarness(new StubServer().set("init.register_mode", "2"));
        app.start();
        app.playGamePage();
        Activity page = tapThrough(app.openLogin(), "btn_register");
        assertEquals(string(page, "enterEmailAddrDesc"), toastOf(page, "tv_code"));
        type(page, "et_phone", "dan@example.com");
        tap(page, "tv_code");
        // 59s means the countdown has ticked once since the code was sent.
        GameHarness.waitFor("the countdown", () -> text(page, "tv_code").equals("59s"));
        StubServer.Received sent = app.server.await("/api/v1/security/code", 0);
        // The code request must use the mail way, not SMS.
        assertEquals("mail", sent.params.get("way"));
        type(page, "et_code", app.server.lastCode("dan@example.com"));
        tap(page, "iv_check");
        tap(page, "btn_resgister");
        assertEnteredGame(app, "dan@example.com");
        assertTrue(page.isFinishing());
    }
}
