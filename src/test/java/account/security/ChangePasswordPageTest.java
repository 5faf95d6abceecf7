/*
 * Checks the change-password page opened from the personal centre; setUp logs the account in and
 * stores that page in the page field for each test. fill types all three password fields. The
 * tests then tap OK and read the toast, whether the page is finishing, the server's request log
 * and the stored password. One test proves the new password works by logging out and back in.
 * Another cuts the server off and watches the SDK's executor to tell when the failed request has
 * ended.
 */
package account.security;

import android.app.Activity;
import android.os.Looper;

import com.mivivan.sdk.GWSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import harness.GameHarness;
import stub.server.StubServer;

import static harness.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Change password, from the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordPageTest {
    GameHarness app = new GameHarness(new StubServer());
    StubServer.Account frank = app.server.createAccount("frank", "old1");
    Activity page;

    @Before
    public void setUp() throws Exception {
        app.start();
        app.logInAs(frank);
        Activity centre = openPersonalCentre(app);
        tap(centre, "ll_change_pwd");
        page = GameHarness.next(centre);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private void fill(String now, String pwd, String again) {
        type(page, "et_now_pwd", now);
        type(page, "et_new_pwd", pwd);
        type(page, "et_new_pwd2", again);
    }

    @Test
    public void theNewPasswordLogsIn() {
        fill("old1", "new1", "new1");
        assertEquals("Password changed", toastOf(page, "btn_ok"));
        assertTrue(page.isFinishing());

        tap(openPersonalCentre(app), "btn_logout");
        Activity landing = GameHarness.next(app.activity);
        tap(landing, "btn_login");
        Activity login = GameHarness.next(landing);
        type(login, "et_account", "frank");
        type(login, "et_pwd", "old1");
        assertEquals("Wrong account or password", toastOf(login, "btn_login"));
        type(login, "et_pwd", "new1");
        tap(login, "btn_login");
        // Each login calls EnterGame( in the game page, so a count of two means both the setUp
        // login and this one entered the game.
        GameHarness.waitFor("the second login", () -> app.js().stream().filter(s -> s.startsWith("javascript:EnterGame(")).count() == 2);
    }

    @Test
    public void emptyMismatchedAndWrongPasswordsAreRefused() {
        fill("old1", "new1", "");
        assertEquals("Please enter your password", toastOf(page, "btn_ok"));
        fill("old1", "new1", "new2");
        assertEquals("The passwords do not match", toastOf(page, "btn_ok"));
        // Both refusals happen on the page itself, so no modify request reaches the server.
        assertTrue(app.server.received("/api/v1/user/password/modify").isEmpty());

        fill("bad", "new1", "new1");
        assertEquals("Wrong old password", toastOf(page, "btn_ok"));
        assertFalse(page.isFinishing());
        synchronized (app.server) {
            assertEquals("old1", frank.password);
        }

        tap(page, "iv_back");
        assertEquals("AccountInfoActivity", GameHarness.next(page).getIntent().getStringExtra("activityTypeEnum"));
    }

    @Test
    public void aRequestThatGetsNoAnswerLeavesThePageOpen() {
        fill("old1", "new1", "new1");
        app.server.stop();
        // The executor is first allowed to go idle and its completed count is noted, so a rise in
        // that count after the tap marks the end of this request alone.
        GameHarness.waitFor("the SDK's requests to end", () -> GWSDK.executor.getActiveCount() == 0);
        long done = GWSDK.executor.getCompletedTaskCount();
        tap(page, "btn_ok");
        GameHarness.waitFor("the request to fail", () -> GWSDK.executor.getCompletedTaskCount() > done);
        // Runs whatever the failed request posted to the main thread before checking that the page
        // stayed open.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
    }
}
