/*
 * Drives the forget-password dialog from the login page against a StubServer through GameHarness,
 * tapping and typing by view id. openDialog reaches the dialog and waits for its captcha image.
 * Each later step of the dialog is detected by waiting for one of its views to exist. The first
 * test follows an account with a mobile number through captcha, code and new password, then logs
 * in with the new password. The second checks that an empty account, a wrong captcha, a wrong code
 * and mismatched passwords each keep the dialog on its step and leave the stored password
 * unchanged.
 */
package app.forgetpwd;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import harness.GameHarness;
import stub.server.StubServer;

import static harness.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The forget-password dialog of the account login page (ForgetPasswordDialog). */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordDialogTest {
    /**
     * Assigned inside each test, because each test builds its own StubServer and account; tearDown
     * stops whichever harness the test made.
     */
    GameHarness app;
    /**
     * Set by openDialog and read by waitForStep and the assertions.
     */
    ForgetPasswordDialog dialog;

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * The calls run in a fixed order: start the app, play the game page, open login, tap through
     * btn_login to get the login page, then tap tv_forget. Returns the login page so a test can
     * log in there once the dialog closes.
     */
    Activity openDialog() throws Exception {
        app.start();
        app.playGamePage();
        Activity page = tapThrough(app.openLogin(), "btn_login");
        tap(page, "tv_forget");
        dialog = shown(ForgetPasswordDialog.class);
        // Waits for the captcha image so that a later read of the server's last captcha gets the
        // one the dialog shows.
        GameHarness.waitFor("the captcha", () -> ((ImageView) view(dialog, "iv_code")).getDrawable() != null);
        return page;
    }

    /**
     * view returns null until a step's view exists, which is also what the assertNull checks below
     * rely on.
     */
    void waitForStep(String id) {
        GameHarness.waitFor("the step with " + id, () -> view(dialog, id) != null);
    }

    @Test
    public void passwordIsResetByPhoneCodeAndTheNewOneLogsIn() throws Exception {
        app = new GameHarness(new StubServer());
        StubServer.Account bob = app.server.createAccount("bob", "old-pw");
        bob.mobile = "13900000000";
        Activity page = openDialog();
        type(dialog, "et_account", "bob");
        type(dialog, "et_code", app.server.lastCaptcha());
        tap(dialog, "btn_ok");
        waitForStep("ll_bind_phone");
        // The bind-phone row shows the number set on the account above.
        assertTrue(((TextView) view(dialog, "tv_bindphone")).getText().toString().endsWith("13900000000"));
        tap(dialog, "ll_bind_phone");
        // The code is requested asynchronously, so the test waits until the server has issued one
        // for this user.
        GameHarness.waitFor("the code", () -> app.server.lastCode(bob.userId) != null);
        type(dialog, "et_send_code", app.server.lastCode(bob.userId));
        tap(dialog, "btn_next");
        waitForStep("et_new_pwd");
        type(dialog, "et_new_pwd", "new-pw");
        type(dialog, "et_new_pwd2", "new-pw");
        tap(dialog, "btn_new_ok");
        waitForStep("btn_pwd_back");
        tap(dialog, "btn_pwd_back");
        assertFalse(dialog.isShowing());

        // Types into the login page returned by openDialog, now that the dialog is closed.
        type(page, "et_account", "bob");
        type(page, "et_pwd", "new-pw");
        tap(page, "btn_login");
        assertEnteredGame(app, "bob");
    }

    @Test
    public void wrongCaptchaWrongCodeAndMismatchStopTheirStep() throws Exception {
        app = new GameHarness(new StubServer());
        StubServer.Account eve = app.server.createAccount("eve", "old-pw");
        eve.email = "eve@example.com";
        openDialog();
        // With no account typed, pressing OK yields the dialog's own account-empty message.
        assertEquals(dialog.accountEmptyMsg, toastOf(view(dialog, "btn_ok")));
        type(dialog, "et_account", "eve");
        // Picks an answer that cannot match: "1001" when the real captcha is "1000", otherwise
        // "1000".
        type(dialog, "et_code", app.server.lastCaptcha().equals("1000") ? "1001" : "1000");
        assertEquals("Wrong captcha", toastOf(view(dialog, "btn_ok")));
        assertNull(view(dialog, "ll_bind_email"));

        // Kept so the wait below can detect that tapping the image fetched a new captcha id.
        String firstCaptcha = dialog.captchaId;
        tap(dialog, "iv_code");
        GameHarness.waitFor("a new captcha", () -> !firstCaptcha.equals(dialog.captchaId));
        type(dialog, "et_code", app.server.lastCaptcha());
        tap(dialog, "btn_ok");
        waitForStep("ll_bind_email");
        // eve has only an e-mail address, so the phone row is hidden.
        assertFalse(view(dialog, "ll_bind_phone").isShown());
        assertEquals("Code sent", toastOf(view(dialog, "ll_bind_email")));
        // The first request to the code endpoint carries way=mail.
        assertEquals("mail", app.server.await("/api/v1/security/code", 0).params.get("way"));
        // Same trick as for the captcha: "000001" if the real code is "000000", otherwise
        // "000000".
        type(dialog, "et_send_code", app.server.lastCode(eve.userId).equals("000000") ? "000001" : "000000");
        assertEquals("Wrong code", toastOf(view(dialog, "btn_next")));
        assertNull(view(dialog, "et_new_pwd"));

        type(dialog, "et_send_code", app.server.lastCode(eve.userId));
        tap(dialog, "btn_next");
        waitForStep("et_new_pwd");
        type(dialog, "et_new_pwd", "new-pw");
        type(dialog, "et_new_pwd2", "other-pw");
        assertEquals(dialog.pwdMismatchMsg, toastOf(view(dialog, "btn_new_ok")));
        // The mismatch leaves the new-password step in place.
        assertNotNull(view(dialog, "btn_new_ok"));
        // Account fields are read under the server's monitor, like the other server state these
        // tests read.
        synchronized (app.server) {
            assertEquals("old-pw", eve.password);
        }
    }
}
