/*
 * Drives the re-bind flow through the UI: each test logs the account in, opens the personal
 * centre, taps the bound phone or e-mail row, passes the code check page and then binds a new
 * value. openCheck and rightCode are meant to be called in that order, because rightCode reads the
 * code the server issued for the user while openCheck ran. setUp sets the account's phone and
 * e-mail before openCheck starts the app, so the check page can show them. Each result is
 * confirmed both on screen and in the server's account record and request log.
 */
package account.security;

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

/** The check of the bound phone or e-mail (CheckCodeActivity) before a re-bind. */
@RunWith(RobolectricTestRunner.class)
public class BindPhonePresenterTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own server and account; the
     * app itself is only started later, in openCheck.
     */
    GameHarness app = new GameHarness(new StubServer());
    StubServer.Account hank = app.server.createAccount("hank", "pw");

    @Before
    public void setUp() {
        hank.mobile = "5551234";
        hank.email = "hank@example.org";
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Opens the check page from the bound row and has the code sent to the user. */
    private Activity openCheck(String row, String shown) throws Exception {
        app.start();
        app.logInAs(hank);
        Activity centre = openPersonalCentre(app);
        tap(centre, row);
        Activity check = GameHarness.next(centre);
        // The check page shows the bound value in a disabled field; the code button's toast and
        // the 60s label show that a code was sent and the countdown began.
        assertEquals("CheckCodeActivity", check.getIntent().getStringExtra("activityTypeEnum"));
        assertEquals(shown, text(check, "et_phone"));
        assertFalse(view(check, "et_phone").isEnabled());
        assertEquals("Code sent", toastOf(check, "tv_code"));
        assertEquals("60s", text(check, "tv_code"));
        return check;
    }

    /** Enters the right code; returns the re-bind page, which gets the checked code. */
    private Activity rightCode(Activity check) {
        // Reads the code the server issued for the user's id rather than for the phone or address,
        // so the same helper serves both the phone check and the e-mail check.
        String code = app.server.lastCode(hank.userId);
        type(check, "et_code", code);
        tap(check, "btn_ok");
        Activity rebind = GameHarness.next(check);
        // The re-bind page receives the checked code as send_code, which ties the new bind to the
        // check just passed.
        assertEquals(code, rebind.getIntent().getStringExtra("send_code"));
        return rebind;
    }

    @Test
    public void rebindsThePhoneAfterTheCheck() throws Exception {
        Activity check = openCheck("rl_phone", "5551234");
        // OK with no code is refused before any check; 000000 is then refused as wrong, and the
        // page stays open for another try.
        assertEquals("Please enter the verification code", toastOf(check, "btn_ok"));
        type(check, "et_code", "000000");
        assertEquals("Wrong code", toastOf(check, "btn_ok"));
        assertFalse(check.isFinishing());
        Activity rebind = rightCode(check);
        // The first code request is the one made by the check page, and it carries the unbind
        // scene.
        assertEquals("unbind", app.server.received("/api/v1/security/code").get(0).params.get("scene"));
        assertEquals("BindPhoneActivity", rebind.getIntent().getStringExtra("activityTypeEnum"));
        assertEquals("Bind a new phone", text(rebind, "tv_title"));

        type(rebind, "et_phone", "5559999");
        tap(rebind, "tv_code");
        // The new phone's code is requested off the main thread, so the test polls until the
        // server has issued it.
        GameHarness.waitFor("the new phone's code", () -> app.server.lastCode("5559999") != null);
        type(rebind, "et_code", app.server.lastCode("5559999"));
        tap(rebind, "btn_ok");
        assertEquals("BindPhoneSuccessActivity", GameHarness.next(rebind).getIntent().getStringExtra("activityTypeEnum"));
        // Reads the record while holding the server's monitor, so the read is ordered with any
        // change the server makes under that lock.
        synchronized (app.server) {
            assertEquals("5559999", hank.mobile);
        }
    }

    @Test
    public void rebindsTheEmailAfterTheCheck() throws Exception {
        // The e-mail register mode must be in place before openCheck starts the app.
        app.server.set("init.register_mode", "2");
        Activity rebind = rightCode(openCheck("rl_email", "hank@example.org"));
        assertEquals("unbind_email", app.server.received("/api/v1/security/code").get(0).params.get("scene"));
        assertEquals("BindEmailActivity", rebind.getIntent().getStringExtra("activityTypeEnum"));

        type(rebind, "et_phone", "new@example.org");
        tap(rebind, "tv_code");
        GameHarness.waitFor("the new e-mail's code", () -> app.server.lastCode("new@example.org") != null);
        // The new address's code goes to the register endpoint with the rebind_email scene, not
        // the unbind_email scene used by the check.
        assertEquals("rebind_email", app.server.received("/api/v1/user/register").get(0).params.get("scene"));
        type(rebind, "et_code", app.server.lastCode("new@example.org"));
        tap(rebind, "btn_ok");
        assertEquals("BindPhoneSuccessActivity", GameHarness.next(rebind).getIntent().getStringExtra("activityTypeEnum"));
        synchronized (app.server) {
            assertEquals("new@example.org", hank.email);
        }
    }
}
