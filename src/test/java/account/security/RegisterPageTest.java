package account.security;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import harness.GameHarness;
import stub.server.StubServer;

import static account.security.LoginPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** U3: quick register with a generated account (RegisterPage). */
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
        Activity page = tapThrough(openLogin(app), "btn_quick");
        GameHarness.waitFor("the generated account", () -> !text(page, "et_account").isEmpty());
        String account = text(page, "et_account");
        StubServer.Account generated = app.server.findAccount(account);
        assertEquals(generated.password, text(page, "et_pwd"));

        click(page, "btn_register");
        waitForToast(string(page, "qgxzcxyhyszc"));
        click(page, "iv_check");
        type(page, "et_pwd", "");
        click(page, "btn_register");
        waitForToast(string(page, "enterYouPW"));
        assertTrue(app.server.received("/api/v1/user/register").isEmpty());

        type(page, "et_pwd", "chosen-pw");
        click(page, "btn_register");
        Activity success = GameHarness.next(page);
        assertEquals("RegisterSuccessActivity", success.getIntent().getStringExtra("activityTypeEnum"));
        assertEquals(account, success.getIntent().getStringExtra("account"));
        assertEquals("chosen-pw", success.getIntent().getStringExtra("pwd"));
        assertTrue(page.isFinishing());
        synchronized (app.server) {
            assertTrue(generated.claimed);
            assertEquals("chosen-pw", generated.password);
        }
        assertFalse(enteredGame(app));
    }
}
