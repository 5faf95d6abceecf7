/*
 * Drives the account-and-password page through the harness and a stub server. It covers field
 * checks and a wrong password that keep the page open, the history of logged-in accounts that
 * prefills the fields and fills a popup list, and a server asking for real-name checks that sends
 * a login on to the ID-card page. Each test builds its own harness, since the server settings
 * differ, and tearDown stops it.
 */
package account.security;

import android.app.Activity;
import android.widget.ListView;

import com.mivivan.sdk.view.MainLoginActivity;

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
import static org.robolectric.Shadows.shadowOf;

/** Account and password login (AccountLoginPage). */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginPageTest {
    GameHarness app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void loginChecksFieldsAndPasswordThenEntersGame() throws Exception {
        app = new GameHarness(new StubServer());
        app.server.createAccount("alice", "secret1");
        app.start();
        app.playGamePage();
        // tapThrough taps btn_login on the landing and hands back the page that opens; the same id
        // on that page is then the submit button whose toasts are checked.
        Activity page = tapThrough(app.openLogin(), "btn_login");
        // The checks come in order: an empty account first, then an empty password, then a
        // password the server rejects, after which the page is still open.
        assertEquals(string(page, "enterYouAC"), toastOf(page, "btn_login"));
        type(page, "et_account", "alice");
        assertEquals(string(page, "enterYouPW"), toastOf(page, "btn_login"));
        type(page, "et_pwd", "wrong");
        assertEquals("Wrong account or password", toastOf(page, "btn_login"));
        assertFalse(page.isFinishing());

        type(page, "et_pwd", "secret1");
        // This final submit taps btn_login2, a second button on the page, not btn_login.
        tap(page, "btn_login2");
        assertEnteredGame(app, "alice");
        assertTrue(page.isFinishing());
        // Entering the game makes the SDK report the device; await waits up to 5000 ms for that
        // request, whose os parameter must be Android.
        assertEquals("Android", app.server.await("/api/v1/user/device", 5000).params.get("os"));
    }

    @Test
    public void lastAccountIsPrefilledAndHistoryPopupPicksAndDeletes() throws Exception {
        app = new GameHarness(new StubServer());
        app.server.createAccount("alice", "pw-a");
        app.server.createAccount("carol", "pw-c");
        app.start();
        app.playGamePage();
        Activity landing = app.openLogin();
        // alice logs in first and carol second, and each login is followed by an account switch
        // that brings a new landing, so carol ends up as the last account.
        for (String[] login : new String[][]{{"alice", "pw-a"}, {"carol", "pw-c"}}) {
            Activity page = tapThrough(landing, "btn_login");
            type(page, "et_account", login[0]);
            type(page, "et_pwd", login[1]);
            tap(page, "btn_login");
            GameHarness.waitFor("the login", page::isFinishing);
            // The game switches account: the SDK drops the session and shows the login screen again.
            app.bridge().switchAccount("", "");
            landing = GameHarness.next(app.activity);
        }
        // The last account, carol, fills both fields, the password included.
        Activity page = tapThrough(landing, "btn_login");
        assertEquals("carol", text(page, "et_account"));
        assertEquals("pw-c", text(page, "et_pwd"));

        AccountLoginPage login = (AccountLoginPage) ((MainLoginActivity) page).page;
        tap(page, "ll_more");
        ListView rows = (ListView) login.accountPopup.getContentView();
        shadowOf(rows).populateItems();
        // The popup lists the newest account first, one name per line, so row 1 is alice.
        assertEquals("carol\nalice\n", GameHarness.screenText(rows));
        // Picking a row fills both fields from that account and closes the popup.
        shadowOf(rows).performItemClick(1);
        assertEquals("alice", text(page, "et_account"));
        assertEquals("pw-a", text(page, "et_pwd"));
        assertFalse(login.accountPopup.isShowing());

        // Deleting the account in the fields clears them and forgets it as the last account.
        tap(page, "ll_more");
        rows = (ListView) login.accountPopup.getContentView();
        shadowOf(rows).populateItems();
        // Row 1 is alice, the account now in the fields; its delete icon empties them, and the
        // reopened list holds only carol.
        rows.getChildAt(1).findViewById(page.getResources()
                .getIdentifier("iv_delUserAccount", "id", page.getPackageName())).performClick();
        assertEquals("", text(page, "et_account"));
        assertEquals("", text(page, "et_pwd"));
        tap(page, "ll_more");
        rows = (ListView) login.accountPopup.getContentView();
        shadowOf(rows).populateItems();
        assertEquals("carol\n", GameHarness.screenText(rows));
    }

    @Test
    public void unverifiedRealNameOpensTheIdCardPage() throws Exception {
        // With sdk.realname set to 1, a successful login opens IdCardActivity next, while the game
        // has still been entered as alice.
        app = new GameHarness(new StubServer().set("sdk.realname", "1"));
        app.server.createAccount("alice", "secret1");
        app.start();
        app.playGamePage();
        Activity page = tapThrough(app.openLogin(), "btn_login");
        type(page, "et_account", "alice");
        type(page, "et_pwd", "secret1");
        tap(page, "btn_login");
        Activity next = GameHarness.next(page);
        assertEquals("IdCardActivity", next.getIntent().getStringExtra("activityTypeEnum"));
        assertEnteredGame(app, "alice");
    }
}
