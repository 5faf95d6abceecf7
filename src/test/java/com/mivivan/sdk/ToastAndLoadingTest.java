/*
 * Logs in through GameHarness and inspects the toast and the loading dialogs the SDK showed, using
 * ShadowDialog's record of every dialog shown. The shownLoading helper counts back from the most
 * recent dialog, checks that it has been dismissed, and returns its visible text through
 * GameHarness.screenText. The first test follows a quick login and then the personal centre; the
 * second taps login twice and checks that every shown dialog is gone.
 */
package com.mivivan.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import harness.GameHarness;
import stub.server.StubServer;

import static harness.Screens.*;
import static org.junit.Assert.*;

/** The SDK's own toast (toast_gw) and its loading dialog, where a login and the personal centre show them. */
@RunWith(RobolectricTestRunner.class)
public class ToastAndLoadingTest {
    GameHarness app = new GameHarness(new StubServer());

    @After
    public void tearDown() {
        app.stop();
    }

    private static String shownLoading(int index) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Index 0 is the most recently shown dialog, 1 the one before it, and so on.
        Dialog dialog = shown.get(shown.size() - 1 - index);
        assertFalse("still showing", dialog.isShowing());
        return GameHarness.screenText(dialog.getWindow().getDecorView()).trim();
    }

    @Test
    public void welcomeToastAndLoadingDialogs() throws Exception {
        app.start();
        app.logInAs(app.server.createAccount("lee", "pw"));
        assertEquals("Logging in...", shownLoading(0));
        View toast = GWSDK.getInstance().toastView;
        assertEquals("Welcome back, lee", ((TextView) toast).getText().toString());
        // The toast is a view added to the activity's content layout, not a system Toast, and it
        // later becomes GONE.
        assertSame(app.activity.findViewById(android.R.id.content), toast.getParent());
        assertEquals(View.VISIBLE, toast.getVisibility());
        GameHarness.waitFor("the toast to go", () -> toast.getVisibility() == View.GONE);

        openPersonalCentre(app);
        assertEquals("Loading...", shownLoading(0));
    }

    @Test
    public void aSecondLoadingDialogClosesTheFirst() throws Exception {
        app.start();
        app.server.createAccount("lee", "pw");
        app.playGamePage();
        Activity page = tapThrough(app.openLogin(), "btn_login");
        type(page, "et_account", "lee");
        type(page, "et_pwd", "pw");
        // Login tapped twice before the first tap's request has gone out.
        tap(page, "btn_login");
        tap(page, "btn_login");
        // Waiting for EnterGame lets both taps finish before the dialogs are checked.
        app.waitForJs("EnterGame(");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("a loading dialog left on the screen", dialog.isShowing());
        }
    }
}
