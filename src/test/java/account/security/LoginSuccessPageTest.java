package account.security;

import android.app.Activity;
import android.provider.MediaStore;
import android.view.View;

import org.junit.After;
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

import static account.security.LoginPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** U6: the register success page (LoginSuccessPage) after a quick register. */
@RunWith(RobolectricTestRunner.class)
public class LoginSuccessPageTest {
    GameHarness app;

    @After
    public void tearDown() {
        app.stop();
    }

    Activity registered(StubServer server) throws Exception {
        app = new GameHarness(server);
        Activity page = tapThrough(openLogin(app), "btn_quick");
        GameHarness.waitFor("the generated account", () -> !text(page, "et_account").isEmpty());
        click(page, "iv_check");
        click(page, "btn_register");
        return GameHarness.next(page);
    }

    @Test
    public void showsTheAccountSavesAScreenshotAndEntersGame() throws Exception {
        Activity success = registered(new StubServer().set("sdk.realname", "1"));
        String account = success.getIntent().getStringExtra("account");
        String screen = GameHarness.screenText(success.getWindow().getDecorView());
        assertTrue(screen, screen.contains(account) && screen.contains(success.getIntent().getStringExtra("pwd")));

        View hint = FloatingWindow.getInstance().rootView;
        GameHarness.waitFor("the save-account hint", hint::isAttachedToWindow);
        hint.findViewById(IdRes.gw_user_info_hint_yes).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(hint.isAttachedToWindow());
        List<ShadowContentResolver.InsertStatement> saved = shadowOf(success.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.get(0).getUri());

        click(success, "btn_enter");
        assertEquals("IdCardActivity", GameHarness.next(success).getIntent().getStringExtra("activityTypeEnum"));
        assertEnteredGame(app, account);
        assertTrue(success.isFinishing());
        assertEquals("Android", app.server.await("/api/v1/user/device", 5000).params.get("os"));
    }

    @Test
    public void bindPhoneOpensTheBindPageAndEntersGame() throws Exception {
        Activity success = registered(new StubServer());
        String account = success.getIntent().getStringExtra("account");
        click(success, "btn_bind");
        Activity bind = GameHarness.next(success);
        assertEquals("BindPhoneActivity", bind.getIntent().getStringExtra("activityTypeEnum"));
        assertEquals("1", bind.getIntent().getStringExtra("type"));
        assertEquals(account, bind.getIntent().getStringExtra("account"));
        assertEnteredGame(app, account);
    }
}
