/*
 * Checks the personal centre against a stub server. Before each test the harness starts and logs
 * alice in, and it is stopped afterward; each test opens the centre from the float button. One
 * test covers the nickname editor, the other logout.
 */
package account.security;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sdk.core.SdkUtil;
import harness.GameHarness;
import stub.server.StubServer;

import static harness.Screens.*;
import static org.junit.Assert.*;

/** The personal centre, opened from the float button. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoPageTest {
    GameHarness app = new GameHarness(new StubServer());
    StubServer.Account alice = app.server.createAccount("alice", "secret1");

    @Before
    public void setUp() throws Exception {
        app.start();
        app.logInAs(alice);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void showsTheAccountAndSetsTheNickname() throws Exception {
        Activity centre = openPersonalCentre(app);
        assertEquals("AccountInfoActivity", centre.getIntent().getStringExtra("activityTypeEnum"));
        assertTrue(screen(centre), text(centre, "tv_account").endsWith("alice"));
        assertEquals("alice", text(centre, "tv_nickname"));

        tap(centre, "rl_nickname");
        assertEquals(View.VISIBLE, view(centre, "ll_nickname").getVisibility());
        // With the field still empty, the confirm icon only toasts, and the next check shows that
        // no nickname request reached the server.
        assertEquals("Please enter a nickname", toastOf(centre, "iv_nicknamex"));
        assertTrue(app.server.received("/api/v1/user/nickname/set").isEmpty());

        // The value has spaces at both ends; the checks that follow show it both displayed and
        // stored as Bob, trimmed, with the editor closed again.
        type(centre, "et_nickname", " Bob ");
        assertEquals("Nickname set", toastOf(centre, "iv_nicknamex"));
        assertEquals("Bob", text(centre, "tv_nickname"));
        assertEquals(View.GONE, view(centre, "ll_nickname").getVisibility());
        synchronized (app.server) {
            assertEquals("Bob", alice.nickname);
        }
    }

    @Test
    public void logoutReturnsToTheLoginLandingAndTellsTheGame() {
        Activity centre = openPersonalCentre(app);
        tap(centre, "btn_logout");
        assertTrue(centre.isFinishing());
        // Logout has to reach the game page as a DobberLogout() call; the new landing carries
        // MainActivity, a value createPage sends to its default MainLoginPage, and the stored
        // sdkSession is emptied.
        app.waitForJs("DobberLogout()");
        Activity landing = GameHarness.next(app.activity);
        assertEquals("MainActivity", landing.getIntent().getStringExtra("activityTypeEnum"));
        assertEquals("", SdkUtil.getPrefValue("sdkSession"));
    }
}
