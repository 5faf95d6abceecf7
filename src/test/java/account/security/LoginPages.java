package account.security;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.core.SdkConstants;
import app.sdk.core.SdkUtil;
import harness.GameHarness;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's login screens as the game reaches them: the app started, the game page's login call,
 * and the pages' views worked by their resource names.
 */
public class LoginPages {

    /** Starts the app, lets the game page call login and returns the login landing page GWSDK opened. */
    public static Activity openLogin(GameHarness app) throws Exception {
        // Tests of one class share the SDK's statics: no login is in progress in a new process.
        SdkConstants.initialized = false;
        SdkConstants.flagC = false;
        // A phone has external storage; the account history is kept there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        app.start();
        app.playGamePage();
        app.bridge().login("onLogin", "{}");
        return GameHarness.next(app.activity);
    }

    /** Opens a page from the landing page by tapping one of its buttons. */
    public static Activity tapThrough(Activity landing, String button) {
        click(landing, button);
        return GameHarness.next(landing);
    }

    public static View view(Activity page, String id) {
        return page.findViewById(page.getResources().getIdentifier(id, "id", page.getPackageName()));
    }

    public static View view(Dialog dialog, String id) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }

    public static void click(Activity page, String id) {
        view(page, id).performClick();
    }

    public static void type(Activity page, String id, String text) {
        ((TextView) view(page, id)).setText(text);
    }

    public static String text(Activity page, String id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    public static String string(Activity page, String name) {
        return page.getString(page.getResources().getIdentifier(name, "string", page.getPackageName()));
    }

    public static void waitForToast(String text) {
        GameHarness.waitFor("the toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** The shown dialog of this class. */
    public static <T extends Dialog> T shown(Class<T> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) return type.cast(d);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** The next screen the activity started, such as a sign-in screen started for a result. */
    public static Intent started(Activity from) {
        Intent[] intent = new Intent[1];
        GameHarness.waitFor("an activity to start", () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        return intent[0];
    }

    /**
     * The login reached the game as the code intends: the session cached and saved, the shell's
     * verify at the login server passed and the game got EnterGame for this account.
     */
    public static void assertEnteredGame(GameHarness app, String account) {
        String enter = app.waitForJs("EnterGame(");
        String session = SdkConstants.cachedParams.get(SdkConstants.sessionKey);
        assertEquals(session, SdkUtil.getPrefValue("sdkSession"));
        synchronized (app.server) {
            StubServer.Account loggedIn = app.server.findAccount(account);
            assertTrue(enter, enter.contains("\"user_id\":\"" + loggedIn.userId + "\""));
            assertEquals(loggedIn, app.server.sessions.get(session));
        }
    }

    public static boolean enteredGame(GameHarness app) {
        for (String js : app.js()) {
            if (js.contains("EnterGame(")) return true;
        }
        return false;
    }
}
