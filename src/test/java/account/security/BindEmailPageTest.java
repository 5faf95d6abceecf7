/*
 * Covers e-mail binding from the personal centre with a stub server in register mode 2, under
 * which the centre hides the phone row. The first test walks through the code request, a wrong and
 * then the right code, and the success page. The second stops the server before the centre's info
 * request can succeed, and the e-mail row then opens the check-code page instead.
 */
package account.security;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.mivivan.sdk.GWSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.resources.IdRes;
import harness.GameHarness;
import stub.server.StubServer;

import static harness.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Bind an e-mail from the personal centre (register mode 2), then the bind-success page. */
@RunWith(RobolectricTestRunner.class)
public class BindEmailPageTest {
    GameHarness app = new GameHarness(new StubServer().set("init.register_mode", "2"));
    StubServer.Account ivy = app.server.createAccount("ivy", "pw");

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void bindsAnEmailWithItsCode() throws Exception {
        app.start();
        app.logInAs(ivy);
        Activity centre = openPersonalCentre(app);
        assertEquals(View.GONE, view(centre, "rl_phone").getVisibility());
        tap(centre, "rl_email");
        Activity page = GameHarness.next(centre);
        assertEquals("BindEmailActivity", page.getIntent().getStringExtra("activityTypeEnum"));
        assertEquals("E-mail binding", text(page, "tv_title"));

        // The page keeps the phone page's ids: the address goes into et_phone, and tv_code is the
        // control that asks for the code.
        assertEquals("Please enter the e-mail to bind", toastOf(page, "tv_code"));
        type(page, "et_phone", "ivy@example.org");
        assertEquals("Code sent", toastOf(page, "tv_code"));
        // The code request goes to the register endpoint with way mail and scene bind_email, after
        // which tv_code counts down from 60s.
        StubServer.Received sent = app.server.received("/api/v1/user/register").get(0);
        assertEquals("mail", sent.params.get("way"));
        assertEquals("bind_email", sent.params.get("scene"));
        assertEquals("60s", text(page, "tv_code"));

        assertEquals("Please enter the verification code", toastOf(page, "btn_ok"));
        // An all-zero code is rejected before the real one, which the stub server keeps per
        // address and returns through lastCode.
        type(page, "et_code", "000000");
        assertEquals("Wrong code", toastOf(page, "btn_ok"));

        type(page, "et_code", app.server.lastCode("ivy@example.org"));
        tap(page, "btn_ok");
        Activity success = GameHarness.next(page);
        assertEquals("ivy@example.org", text(success, "tv_bindphone"));
        assertTrue(screen(success), screen(success).contains("Your account is now linked to this e-mail."));
        synchronized (app.server) {
            assertEquals("ivy@example.org", ivy.email);
        }
    }

    @Test
    public void theEmailRowBeforeTheInfoLoadsOpensTheCheck() throws Exception {
        app.start();
        app.logInAs(ivy);
        GameHarness.waitFor("the float button", () -> floatButton().getParent() != null);
        // With the server stopped and no executor task still active, the login's requests have
        // ended, so the next completed task is the centre's own info request.
        app.server.stop();
        GameHarness.waitFor("the SDK's requests to end", () -> GWSDK.executor.getActiveCount() == 0);
        // The count is taken before the tap, so a higher count afterward marks the info request as
        // done and failed.
        long done = GWSDK.executor.getCompletedTaskCount();
        floatButton().findViewById(IdRes.center_float_logo).performClick();
        Activity centre = GameHarness.next(app.activity);
        GameHarness.waitFor("the info request to fail", () -> GWSDK.executor.getCompletedTaskCount() > done);
        // Idling the main looper runs whatever the failed request queued for the UI, so the tap
        // meets the centre in the state that failure left it.
        shadowOf(Looper.getMainLooper()).idle();
        tap(centre, "rl_email");
        assertEquals("CheckCodeActivity", GameHarness.next(centre).getIntent().getStringExtra("activityTypeEnum"));
    }
}
