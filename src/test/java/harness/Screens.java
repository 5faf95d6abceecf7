package harness;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivivan.sdk.GWSDK;

import org.robolectric.shadows.ShadowToast;

import app.core.SdkConstants;
import app.game.sdk.SdkWrapper;
import app.sdk.core.ResourceUtil;
import app.sdk.core.SdkUtil;
import app.ui.resources.IdRes;
import stub.server.StubServer;

/** A person's taps on the SDK's account screens, and a login by the saved session. */
public class Screens {

    /** The SDK's login state that the tests of one class share. */
    public static void resetLogin() {
        GWSDK.getInstance().personalCenterOpened = false;
        GWSDK.getInstance().isComeback = true;
        SdkWrapper.getInstance().loginSuccess = false;
        SdkWrapper.sdkEnabled = true;
        SdkConstants.initialized = false;
        SdkConstants.flagB = false;
        SdkConstants.flagC = false;
        SdkConstants.cachedParams.clear();
    }

    public static View view(Activity a, String id) {
        return a.findViewById(ResourceUtil.getId(a, id));
    }

    public static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    public static void type(Activity a, String id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    public static void tap(Activity a, String id) {
        view(a, id).performClick();
    }

    /** Taps the view and returns the text of the toast that follows. */
    public static String toastOf(Activity a, String id) {
        int before = ShadowToast.shownToastCount();
        tap(a, id);
        GameHarness.waitFor("a toast", () -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    public static String screen(Activity a) {
        return GameHarness.screenText(a.getWindow().getDecorView());
    }

    /** Starts the app with the account's session saved, as after an earlier login; returns once the game entered. */
    public static void loginBySavedSession(GameHarness app, StubServer.Account account) throws Exception {
        String session = app.server.openSession(account);
        app.start();
        SdkUtil.putPrefValue(app.activity, "sdkSession", session);
        app.playGamePage();
        app.bridge().login("onLogin", "{}");
        app.waitForJs("EnterGame(");
    }

    public static View floatButton() {
        return GWSDK.getInstance().floatWindow.getView();
    }

    /** Taps the float button; returns the personal centre once it shows the account. */
    public static Activity openPersonalCentre(GameHarness app) {
        GameHarness.waitFor("the float button", () -> floatButton().getParent() != null);
        floatButton().findViewById(IdRes.center_float_logo).performClick();
        Activity centre = GameHarness.next(app.activity);
        GameHarness.waitFor("the account info", () -> text(centre, "tv_account").contains(SdkConstants.cachedParams.get("account")));
        return centre;
    }
}
