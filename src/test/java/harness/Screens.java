package harness;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.mivivan.sdk.GWSDK;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.SdkConstants;
import app.sdk.core.SdkUtil;
import app.ui.resources.IdRes;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A person's taps on the SDK's screens and dialogs, their views worked by resource name, and what a login left. */
public class Screens {

    /**
     * A name with no id resource gives 0 from getIdentifier, so no view is found and the caller's
     * cast or call fails.
     */
    public static View view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    public static View view(Dialog d, String id) {
        return d.findViewById(d.getContext().getResources().getIdentifier(id, "id", d.getContext().getPackageName()));
    }

    public static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    public static void type(Activity a, String id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    public static void tap(Activity a, String id) {
        view(a, id).performClick();
    }

    public static void type(Dialog d, String id, String text) {
        ((TextView) view(d, id)).setText(text);
    }

    public static void tap(Dialog d, String id) {
        view(d, id).performClick();
    }

    /** Opens the next page by tapping this view (pages start a new screen and finish). */
    public static Activity tapThrough(Activity a, String id) {
        tap(a, id);
        return GameHarness.next(a);
    }

    /** A string resource of the app, by name. */
    public static String string(Activity a, String name) {
        return a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName()));
    }

    /** Taps the view and returns the text of the toast that follows. */
    public static String toastOf(View v) {
        // Counted before the tap, so a toast shown earlier, even one with the same text, is never
        // taken for this tap's.
        int before = ShadowToast.shownToastCount();
        v.performClick();
        GameHarness.waitFor("a toast", () -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    public static String toastOf(Activity a, String id) {
        return toastOf(view(a, id));
    }

    public static String screen(Activity a) {
        return GameHarness.screenText(a.getWindow().getDecorView());
    }

    /** The shown dialog of this class. */
    public static <T extends Dialog> T shown(Class<T> type) {
        // getShownDialogs keeps dialogs after they are dismissed, hence the isShowing check; the
        // first showing match wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) return type.cast(d);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    public static View floatButton() {
        return GWSDK.getInstance().floatWindow.getView();
    }

    /** Taps the float button; returns the personal centre once it shows the account. */
    public static Activity openPersonalCentre(GameHarness app) {
        // A null parent means the float view is not in a window yet.
        GameHarness.waitFor("the float button", () -> floatButton().getParent() != null);
        floatButton().findViewById(IdRes.center_float_logo).performClick();
        Activity centre = GameHarness.next(app.activity);
        // The centre fills its account field after it opens, so the text counts only once it holds
        // the cached account.
        GameHarness.waitFor("the account info", () -> text(centre, "tv_account").contains(SdkConstants.cachedParams.get("account")));
        return centre;
    }

    /**
     * The login reached the game as the code intends: the session cached and saved, the shell's
     * verify at the login server passed and the game got EnterGame for this account.
     */
    public static void assertEnteredGame(GameHarness app, String account) {
        String enter = app.waitForJs("EnterGame(");
        String session = SdkConstants.cachedParams.get(SdkConstants.sessionKey);
        assertEquals(session, SdkUtil.getPrefValue("sdkSession"));
        // Locks the server so the account lookup and the sessions map are read as one state.
        synchronized (app.server) {
            StubServer.Account loggedIn = app.server.findAccount(account);
            // The script is the failure message, so a mismatch shows what EnterGame got.
            assertTrue(enter, enter.contains("\"user_id\":\"" + loggedIn.userId + "\""));
            assertEquals(loggedIn, app.server.sessions.get(session));
        }
    }

    public static boolean enteredGame(GameHarness app) {
        // Does not wait: only scripts already sent count.
        for (String js : app.js()) {
            if (js.contains("EnterGame(")) return true;
        }
        return false;
    }
}
