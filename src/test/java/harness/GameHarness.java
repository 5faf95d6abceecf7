package harness;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivivan.myapplication.MainActivity;
import com.mivivan.myapplication.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.SdkConstants;
import app.game.sdk.JsBridge;
import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host would, in Robolectric: the server stand-in, MainActivity, and the game
 * page's calls on the JsBridge that GameWebView registered as "native" (Robolectric runs no script).
 */
public class GameHarness {
    public final StubServer server;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    public GameHarness(StubServer server) {
        this.server = server;
    }

    /** Starts the server stand-in and MainActivity; returns once the game page loads and the SDK's init answered. */
    public MainActivity start() throws Exception {
        server.start();
        launch();
        return awaitGame();
    }

    private MainActivity awaitGame() {
        waitFor("the game page to load", () -> activity.webView != null
                && shadowOf(activity.webView).getLastLoadedUrl() != null);
        waitFor("the SDK's init", () -> MainActivity.initSuccess || activity.initRetryCount > 0);
        return activity;
    }

    /** Launches MainActivity as the launcher would; starts no server and waits for nothing. */
    public MainActivity launch() {
        RecordingWebView.scripts.clear();
        // Each test class runs in its own JVM; tests in one class share the app's static state.
        MainActivity.initSuccess = false;
        MainActivity.loginSuccess = true;
        // The SDK's "login asked" and "login running" flags, as in a new process.
        SdkConstants.flagC = false;
        SdkConstants.initialized = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** A second start: MainActivity is closed (pause, stop, destroy) and launched again; waits as start() does. */
    public MainActivity restart() {
        controller.pause().stop().destroy();
        launch();
        return awaitGame();
    }

    public void stop() {
        server.stop();
    }

    public JsBridge bridge() {
        return (JsBridge) shadowOf(activity.webView).getJavascriptInterface("native");
    }

    /** What the game page gets, as the app sent it, oldest first. */
    public List<String> js() {
        synchronized (RecordingWebView.scripts) {
            return new ArrayList<>(RecordingWebView.scripts);
        }
    }

    /** Waits until the app sends the game page a script containing this text; returns that script. */
    public String waitForJs(String text) {
        String[] found = new String[1];
        waitFor("a script with " + text, () -> {
            for (String s : js()) {
                if (s.contains(text)) {
                    found[0] = s;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The game page's start, as the stand-in's page makes it: urlBase, appinfo (orders, url), splashFinish. */
    public String playGamePage() {
        String base = "http://127.0.0.1:" + server.port() + "/";
        bridge().urlBase("", base + "game/" + "androidtest-h5game/");
        bridge().appinfo("onAppInfo", "{\"orders\":{\"101\":\"gems_60\"},\"url\":\"" + base + "\"}");
        bridge().splashFinish("", "");
        return waitForJs("onAppInfo(");
    }

    /**
     * The game page asks to log in (JS login) and a person logs in on the SDK's account login page
     * (landing page, "Account login", account and password, login); returns the EnterGame script.
     */
    public String logIn(String account, String password) {
        tapLogIn(account, password);
        return waitForJs("EnterGame(");
    }

    /** As logIn, without waiting for the result; the page's scripts so far are forgotten. */
    public void tapLogIn(String account, String password) {
        RecordingWebView.scripts.clear();
        bridge().login("onLogin", "{}");
        Activity landing = next(activity);
        landing.findViewById(R.id.btn_login).performClick();
        Activity page = next(landing);
        ((EditText) page.findViewById(R.id.et_account)).setText(account);
        ((EditText) page.findViewById(R.id.et_pwd)).setText(password);
        page.findViewById(R.id.btn_login).performClick();
    }

    /** Runs the action with System.exit blocked; returns the exit status it asked for, or null if none. */
    public static Integer exitStatusOf(Runnable action) {
        class Exit extends SecurityException {
            final int status;

            Exit(int status) {
                this.status = status;
            }
        }
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            action.run();
            return null;
        } catch (Exit e) {
            return e.status;
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** Runs the main looper (and so what other threads post to it) until the condition holds, up to 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next intent that `from` started (an activity, a browser...) and returns it. */
    public static Intent nextIntent(Activity from) {
        Intent[] intent = new Intent[1];
        waitFor("an activity to start", () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Launches the activity that `from` started last (as the system would) and returns it. */
    public static Activity next(Activity from) {
        Intent intent = nextIntent(from);
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The visible texts of a screen, one line a view, buttons and fields marked. */
    public static String screenText(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            String text = ((TextView) v).getText().toString();
            if (v instanceof EditText) out.append("[field] ").append(text.isEmpty() ? ((TextView) v).getHint() : text).append('\n');
            else if (!text.isEmpty()) out.append(v instanceof Button ? "[" + text + "]" : text).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
