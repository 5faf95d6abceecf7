/*
 * Opens the privacy policy dialog from the register page, with the stub server serving an HTML
 * title and content. The test checks that both are shown as plain text and that the policy was
 * requested with type 1. It also checks that the page's check image is the sdk_gou drawable and
 * that the close icon dismisses the dialog.
 */
package app.forgetpwd;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import harness.GameHarness;
import stub.server.StubServer;

import static harness.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The privacy policy dialog of the phone and e-mail register pages (PrivacyPolicyDialog). */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyDialogTest {
    GameHarness app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void showsTheServersPolicyAndAcceptsTheAgreement() throws Exception {
        // The tags are expected stripped, so "Our <b>policy</b>" is shown as "Our policy".
        app = new GameHarness(new StubServer().set("policy.title", "Our <b>policy</b>")
                .set("policy.content", "<p>No data leaves this machine.</p>"));
        app.start();
        app.playGamePage();
        Activity page = tapThrough(app.openLogin(), "btn_register");
        tap(page, "tv_p");
        PrivacyPolicyDialog dialog = shown(PrivacyPolicyDialog.class);
        TextView content = (TextView) view(dialog, "tv_msg");
        // The content arrives asynchronously; trimming drops whitespace around the paragraph's
        // text.
        GameHarness.waitFor("the policy", () -> content.getText().toString().trim().equals("No data leaves this machine."));
        assertEquals("Our policy", ((TextView) view(dialog, "tv_title")).getText().toString());
        assertEquals("1", app.server.await("/api/policy", 0).params.get("type"));
        // Compares the resource the check image was created from with sdk_gou looked up by name.
        assertEquals(page.getResources().getIdentifier("sdk_gou", "drawable", page.getPackageName()),
                shadowOf(((ImageView) view(page, "iv_check")).getDrawable()).getCreatedFromResId());
        view(dialog, "iv_close").performClick();
        assertFalse(dialog.isShowing());
    }
}
