/*
 * Reaches the register success page the same way for each test: setUp quick-registers a generated
 * account, accepts the agreement and reads the account from the success page's intent. With
 * sdk.realname set to 1, each route out of that page is expected to end on the real-name page. One
 * test follows the enter button, the save-account hint and the real-name form. The other binds a
 * phone, and that bind's success page leads on to the same form.
 */
package account.security;

import android.app.Activity;
import android.provider.MediaStore;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.floating.FloatingWindow;
import app.ui.resources.IdRes;
import harness.GameHarness;
import stub.server.StubServer;

import static harness.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The register success page (LoginSuccessPage) after a quick register, for a new account that the
 * server asks to verify; where it leads: the real-name page (IdCardPage), the bind-success redirect to it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSuccessPageTest {
    GameHarness app = new GameHarness(new StubServer().set("sdk.realname", "1"));
    Activity success;
    String account;

    @Before
    public void setUp() throws Exception {
        app.start();
        app.playGamePage();
        Activity page = tapThrough(app.openLogin(), "btn_quick");
        // The account is generated asynchronously, so setUp polls until the field is filled before
        // going on.
        GameHarness.waitFor("the generated account", () -> !text(page, "et_account").isEmpty());
        tap(page, "iv_check");
        success = tapThrough(page, "btn_register");
        account = success.getIntent().getStringExtra("account");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void showsTheAccountSavesAScreenshotEntersGameAndVerifiesTheRealName() throws Exception {
        String screen = screen(success);
        // The page must show both the account and the password passed in its intent; the screen
        // text serves as the failure message.
        assertTrue(screen, screen.contains(account) && screen.contains(success.getIntent().getStringExtra("pwd")));

        // The save-account hint is a floating window that attaches some time later, hence the wait
        // before tapping yes.
        View hint = FloatingWindow.getInstance().rootView;
        GameHarness.waitFor("the save-account hint", hint::isAttachedToWindow);
        hint.findViewById(IdRes.gw_user_info_hint_yes).performClick();
        // Lets 200 ms of main-thread work run so the hint can detach before the check.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(hint.isAttachedToWindow());
        List<ShadowContentResolver.InsertStatement> saved = shadowOf(success.getContentResolver()).getInsertStatements();
        // Accepting the hint saves a screenshot into external images, which shows up as the first
        // insert on the content resolver.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.get(0).getUri());

        Activity page = tapThrough(success, "btn_enter");
        assertEquals("IdCardActivity", page.getIntent().getStringExtra("activityTypeEnum"));
        assertEnteredGame(app, account);
        assertTrue(success.isFinishing());
        // Entering the game also sends a device report with os set to Android.
        assertEquals("Android", app.server.await("/api/v1/user/device", 5000).params.get("os"));

        // The real-name page hides its back button. Its checks go name first, then ID number, and
        // neither refusal sends a request.
        assertEquals(View.GONE, view(page, "iv_back").getVisibility());
        assertEquals("Please enter your real name", toastOf(page, "btn_ok"));
        type(page, "et_name", "Zhang San");
        assertEquals("Please enter your ID number", toastOf(page, "btn_ok"));
        assertTrue(app.server.received("/api/v1/user/realname").isEmpty());

        type(page, "et_card", "110101199001011234");
        assertEquals("Verified", toastOf(page, "btn_ok"));
        assertTrue(page.isFinishing());
        synchronized (app.server) {
            assertEquals("Zhang San", app.server.findAccount(account).realName);
        }
    }

    @Test
    public void bindPhoneOpensTheBindPageAndItsSuccessLeadsToTheRealName() throws Exception {
        Activity bind = tapThrough(success, "btn_bind");
        assertEquals("BindPhoneActivity", bind.getIntent().getStringExtra("activityTypeEnum"));
        // The bind page receives type 1 and the account from the success page.
        assertEquals("1", bind.getIntent().getStringExtra("type"));
        assertEquals(account, bind.getIntent().getStringExtra("account"));
        assertEnteredGame(app, account);
        // Opened this way, the bind page shows its close button and hides back.
        assertEquals(View.VISIBLE, view(bind, "iv_close").getVisibility());
        assertEquals(View.GONE, view(bind, "iv_back").getVisibility());

        type(bind, "et_phone", "5550001");
        tap(bind, "tv_code");
        GameHarness.waitFor("the code", () -> app.server.lastCode("5550001") != null);
        type(bind, "et_code", app.server.lastCode("5550001"));
        Activity bound = tapThrough(bind, "btn_ok");
        // OK on the bind success page leads on to the real-name page, and the close button then
        // finishes that page.
        Activity page = tapThrough(bound, "btn_ok");
        assertEquals("IdCardActivity", page.getIntent().getStringExtra("activityTypeEnum"));
        tap(page, "iv_close");
        assertTrue(page.isFinishing());
    }
}
