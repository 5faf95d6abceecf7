/*
 * Checks when the float button over the game is attached to a window. It appears after login, is
 * detached on pause and reattached on resume, and goes away once its own close view is clicked. It
 * never appears when the server sets init.float_bar to "0", even across a pause and resume.
 * shown() treats a non-null parent as visible.
 */
package app.sdk.core.window;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.resources.IdRes;
import harness.GameHarness;
import stub.server.StubServer;

import static harness.Screens.*;
import static org.junit.Assert.*;

/** The personal-centre float button over the game, by the server's float_bar switch. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    GameHarness app = new GameHarness(new StubServer());

    @After
    public void tearDown() {
        app.stop();
    }

    private boolean shown() {
        // The wait on the UI thread comes first so the parent check sees the state after pending
        // UI work.
        GameHarness.waitFor("the UI thread", () -> true);
        return floatButton().getParent() != null;
    }

    @Test
    public void shownAfterLoginHiddenOnPauseAndByItsClose() throws Exception {
        app.start();
        app.logInAs(app.server.createAccount("jo", "pw"));
        assertTrue(shown());
        // The float button opens the personal centre as AccountInfoActivity, without hiding the
        // button.
        assertEquals("AccountInfoActivity", openPersonalCentre(app).getIntent().getStringExtra("activityTypeEnum"));

        app.controller.pause();
        assertFalse(shown());
        app.controller.resume();
        assertTrue(shown());

        // The close view inside the button removes it, and nothing in this test brings it back.
        floatButton().findViewById(IdRes.gw_float_close).performClick();
        assertFalse(shown());
    }

    @Test
    public void notShownWhenTheServerTurnsItOff() throws Exception {
        app.server.set("init.float_bar", "0");
        app.start();
        app.logInAs(app.server.createAccount("kim", "pw"));
        assertFalse(shown());
        app.controller.pause().resume();
        assertFalse(shown());
    }
}
