package account.security;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import harness.GameHarness;
import stub.server.StubServer;

import static harness.Screens.*;
import static org.junit.Assert.*;

/** U7: real name, where a new account that the server asks to verify is sent after register (and U13's redirect). */
@RunWith(RobolectricTestRunner.class)
public class IdCardPageTest {
    GameHarness app = new GameHarness(new StubServer().set("sdk.realname", "1"));
    Activity registered;

    @Before
    public void setUp() throws Exception {
        resetLogin();
        app.start();
        app.playGamePage();
        app.bridge().login("onLogin", "{}");
        Activity landing = GameHarness.next(app.activity);
        tap(landing, "btn_quick");
        Activity register = GameHarness.next(landing);
        GameHarness.waitFor("the generated account", () -> !text(register, "et_account").isEmpty());
        tap(register, "iv_check");
        tap(register, "btn_register");
        registered = GameHarness.next(register);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void verifiesTheRealName() {
        tap(registered, "btn_enter");
        Activity page = GameHarness.next(registered);
        assertEquals("IdCardActivity", page.getIntent().getStringExtra("activityTypeEnum"));
        assertEquals(View.GONE, view(page, "iv_back").getVisibility());

        assertEquals("Please enter your real name", toastOf(page, "btn_ok"));
        type(page, "et_name", "Zhang San");
        assertEquals("Please enter your ID number", toastOf(page, "btn_ok"));
        assertTrue(app.server.received("/api/v1/user/realname").isEmpty());

        type(page, "et_card", "110101199001011234");
        assertEquals("Verified", toastOf(page, "btn_ok"));
        assertTrue(page.isFinishing());
        synchronized (app.server) {
            assertEquals("Zhang San", app.server.accounts.values().iterator().next().realName);
        }
    }

    @Test
    public void bindingAfterRegisterLeadsToTheRealName() {
        tap(registered, "btn_bind");
        Activity bind = GameHarness.next(registered);
        assertEquals(View.VISIBLE, view(bind, "iv_close").getVisibility());
        assertEquals(View.GONE, view(bind, "iv_back").getVisibility());
        type(bind, "et_phone", "5550001");
        tap(bind, "tv_code");
        GameHarness.waitFor("the code", () -> app.server.lastCode("5550001") != null);
        type(bind, "et_code", app.server.lastCode("5550001"));
        tap(bind, "btn_ok");
        Activity success = GameHarness.next(bind);
        tap(success, "btn_ok");
        Activity page = GameHarness.next(success);
        assertEquals("IdCardActivity", page.getIntent().getStringExtra("activityTypeEnum"));
        tap(page, "iv_close");
        assertTrue(page.isFinishing());
    }
}
