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

import static account.security.LoginPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** U14: the forget-password dialog of the account login page (ForgetPasswordDialog). */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordDialogTest {
    GameHarness app;
    ForgetPasswordDialog dialog;

    @After
    public void tearDown() {
        app.stop();
    }

    Activity openDialog() throws Exception {
        Activity page = tapThrough(openLogin(app), "btn_login");
        click(page, "tv_forget");
        dialog = shown(ForgetPasswordDialog.class);
        GameHarness.waitFor("the captcha", () -> ((ImageView) view(dialog, "iv_code")).getDrawable() != null);
        return page;
    }

    void fill(String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    void tap(String id) {
        view(dialog, id).performClick();
    }

    void waitForStep(String id) {
        GameHarness.waitFor("the step with " + id, () -> view(dialog, id) != null);
    }

    @Test
    public void passwordIsResetByPhoneCodeAndTheNewOneLogsIn() throws Exception {
        app = new GameHarness(new StubServer());
        StubServer.Account bob = app.server.createAccount("bob", "old-pw");
        bob.mobile = "13900000000";
        Activity page = openDialog();
        fill("et_account", "bob");
        fill("et_code", app.server.lastCaptcha());
        tap("btn_ok");
        waitForStep("ll_bind_phone");
        assertTrue(((TextView) view(dialog, "tv_bindphone")).getText().toString().endsWith("13900000000"));
        tap("ll_bind_phone");
        GameHarness.waitFor("the code", () -> app.server.lastCode(bob.userId) != null);
        fill("et_send_code", app.server.lastCode(bob.userId));
        tap("btn_next");
        waitForStep("et_new_pwd");
        fill("et_new_pwd", "new-pw");
        fill("et_new_pwd2", "new-pw");
        tap("btn_new_ok");
        waitForStep("btn_pwd_back");
        tap("btn_pwd_back");
        assertFalse(dialog.isShowing());

        type(page, "et_account", "bob");
        type(page, "et_pwd", "new-pw");
        view(page, "btn_login").performClick();
        assertEnteredGame(app, "bob");
    }

    @Test
    public void wrongCaptchaWrongCodeAndMismatchStopTheirStep() throws Exception {
        app = new GameHarness(new StubServer());
        StubServer.Account eve = app.server.createAccount("eve", "old-pw");
        eve.email = "eve@example.com";
        openDialog();
        tap("btn_ok");
        waitForToast(dialog.accountEmptyMsg);
        fill("et_account", "eve");
        fill("et_code", app.server.lastCaptcha().equals("1000") ? "1001" : "1000");
        tap("btn_ok");
        waitForToast("Wrong captcha");
        assertNull(view(dialog, "ll_bind_email"));

        String firstCaptcha = dialog.captchaId;
        tap("iv_code");
        GameHarness.waitFor("a new captcha", () -> !firstCaptcha.equals(dialog.captchaId));
        fill("et_code", app.server.lastCaptcha());
        tap("btn_ok");
        waitForStep("ll_bind_email");
        assertFalse(view(dialog, "ll_bind_phone").isShown());
        tap("ll_bind_email");
        GameHarness.waitFor("the code", () -> app.server.lastCode(eve.userId) != null);
        assertEquals("mail", app.server.await("/api/v1/security/code", 0).params.get("way"));
        fill("et_send_code", app.server.lastCode(eve.userId).equals("000000") ? "000001" : "000000");
        tap("btn_next");
        waitForToast("Wrong code");
        assertNull(view(dialog, "et_new_pwd"));

        fill("et_send_code", app.server.lastCode(eve.userId));
        tap("btn_next");
        waitForStep("et_new_pwd");
        fill("et_new_pwd", "new-pw");
        fill("et_new_pwd2", "other-pw");
        tap("btn_new_ok");
        waitForToast(dialog.pwdMismatchMsg);
        assertNotNull(view(dialog, "btn_new_ok"));
        synchronized (app.server) {
            assertEquals("old-pw", eve.password);
        }
    }
}
