package harness;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivivan.myapplication.MainActivity;
import com.mivivan.myapplication.R;
import com.mivivan.sdk.GWSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.SdkConstants;
import app.deeplink.DeepLinkManager;
import app.game.sdk.GameConfig;
import app.game.sdk.JsBridge;
import app.game.sdk.SdkWrapper;
import app.game.sdk.wemix.WemixManager;
import app.push.NotificationHelper;
import app.resource.ResourceCache;
import app.reward.RewardVideoManager;
import app.sdk.core.SdkUtil;
import app.sdk.facebook.FacebookLogin;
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

    /**
     * The server is not started until start() or the test starts it.
     */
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
        // Also returns when init was refused and a retry began, so a refused init does not time
        // out here.
        waitFor("the SDK's init", () -> MainActivity.initSuccess || activity.initRetryCount > 0);
        return activity;
    }

    /** Launches MainActivity as the launcher would, in a fresh process's state; starts no server and waits for nothing. */
    public MainActivity launch() {
        RecordingWebView.scripts.clear();
        // Each test class runs in its own JVM and its tests share the app's static state: set it as a new process has it.
        MainActivity.initSuccess = false;
        MainActivity.loginSuccess = true;
        SdkConstants.loggedIn = false;
        SdkConstants.loginStarted = false;
        SdkConstants.loginInProgress = false;
        SdkConstants.cachedParams.clear();
        GWSDK sdk = GWSDK.getInstance();
        sdk.personalCenterOpened = false;
        sdk.isComeback = true;
        sdk.lastRequestTime = 0;
        SdkUtil.lastCallTime = 0;
        SdkWrapper.instance = null;
        SdkWrapper.sdkEnabled = true;
        DeepLinkManager.instance = null;
        FacebookLogin.instance = null;
        NotificationHelper.instance = null;
        RewardVideoManager.instance = null;
        // The instance is kept, so only its userId is reset.
        WemixManager.getInstance().userId = "";
        GameConfig.urlMap.clear();
        GameConfig.orgPackageIdTemp = null;
        GameConfig.orgSubPackageIdTemp = null;
        ResourceCache.fileConfig = null;
        // No purchases nor logged events in the stand-ins; a phone's external storage, where the SDK keeps its account list.
        BillingClient.resetTestPurchases();
        FirebaseAnalytics.loggedEvents.clear();
        AppEventsLogger.loggedEvents.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        // setup() runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** A second start: MainActivity is closed (pause, stop, destroy) and launched again; waits as start() does. */
    public MainActivity restart() {
        // The old activity is fully destroyed before the new launch resets the static state.
        controller.pause().stop().destroy();
        launch();
        return awaitGame();
    }

    /**
     * Only the server is stopped; the activity is left as it is.
     */
    public void stop() {
        server.stop();
    }

    public JsBridge bridge() {
        // Needs activity.webView; until the game page exists there is no bridge to get.
        return (JsBridge) shadowOf(activity.webView).getJavascriptInterface("native");
    }

    /** What the game page gets, as the app sent it, oldest first. */
    public List<String> js() {
        // Copied under the list's lock, so scripts added meanwhile from other threads do not
        // disturb the caller.
        synchronized (RecordingWebView.scripts) {
            return new ArrayList<>(RecordingWebView.scripts);
        }
    }

    /** Waits until the app sends the game page a script containing this text; returns that script. */
    public String waitForJs(String text) {
        // A holder, since the lambda cannot assign a local; the oldest matching script wins.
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
        // The base ends in "/", and the game path is added to it.
        String base = "http://127.0.0.1:" + server.port() + "/";
        bridge().urlBase("", base + "game/" + "androidtest-h5game/");
        bridge().appinfo("onAppInfo", "{\"orders\":{\"101\":\"gems_60\"},\"url\":\"" + base + "\"}");
        bridge().splashFinish("", "");
        // The onAppInfo callback shows that the app has handled the page's start.
        return waitForJs("onAppInfo(");
    }

    /** The game page asks to log in (JS login); returns the SDK's login landing page that opens. */
    public Activity openLogin() {
        bridge().login("onLogin", "{}");
        return next(activity);
    }

    /**
     * The game page asks to log in and a person logs in on the SDK's account login page
     * (landing page, "Account login", account and password, login); returns the EnterGame script.
     */
    public String logIn(String account, String password) {
        tapLogIn(account, password);
        return waitForJs("EnterGame(");
    }

    /** As logIn, without waiting for the result; the page's scripts so far are forgotten. */
    public void tapLogIn(String account, String password) {
        // Cleared so that waiting for "EnterGame(" matches only this login's script, not an
        // earlier one.
        RecordingWebView.scripts.clear();
        Activity landing = openLogin();
        // The landing page's login button leads to the account page.
        landing.findViewById(R.id.btn_login).performClick();
        Activity page = next(landing);
        ((EditText) page.findViewById(R.id.et_account)).setText(account);
        ((EditText) page.findViewById(R.id.et_pwd)).setText(password);
        page.findViewById(R.id.btn_login).performClick();
    }

    /** Installs a store that opens this app's market link, as the Play Store does; returns the link. */
    public String installPlayStore() {
        String link = "market://details?id=" + activity.getPackageName();
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // The intent must match what the app sends (ACTION_VIEW, this link, the store's package),
        // or it will not resolve.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage("com.android.vending"), store);
        return link;
    }

    /** A returning player: the SDK keeps this account's session from an earlier login; returns the session. */
    public String saveSession(StubServer.Account account) {
        String session = server.openSession(account);
        // Saved under "sdkSession" before the page asks to log in, so the login finds it.
        SdkUtil.putPrefValue(RuntimeEnvironment.getApplication(), "sdkSession", session);
        return session;
    }

    /** After start: the game page's start and login calls for a returning player (the SDK's quick login); returns the EnterGame script. */
    public String logInAs(StubServer.Account account) {
        saveSession(account);
        playGamePage();
        bridge().login("onLogin", "{}");
        return waitForJs("EnterGame(");
    }

    /**
     * Runs the action with System.exit blocked (it throws, and the app may catch that); returns the exit
     * status it asked for, or null if none. Asking twice fails.
     */
    public static Integer exitStatusOf(Runnable action) {
        // Synchronized, since the exit may be asked from another thread.
        List<Integer> exits = Collections.synchronizedList(new ArrayList<Integer>());
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("System.exit(" + status + ") blocked by the test");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // A SecurityException with no exit asked is not the blocked exit, so it is passed on.
            if (exits.isEmpty()) throw e;
        } finally {
            // Always restored, so later code can exit and other checks run as before.
            System.setSecurityManager(null);
        }
        // Two asks fail the test; one gives its status, and none gives null.
        if (exits.size() > 1) throw new AssertionError("System.exit asked " + exits.size() + " times");
        return exits.isEmpty() ? null : exits.get(0);
    }

    /** Names of the events that the analytics stand-ins logged, Firebase's then Facebook's, "|" between them. */
    public static String trackedEvents() {
        List<String> names = new ArrayList<>();
        // Locked, since the trackers may log from other threads.
        synchronized (FirebaseAnalytics.loggedEvents) {
            for (Pair<String, ?> e : FirebaseAnalytics.loggedEvents) names.add(e.first);
        }
        // Always present: with no events at all the result is "|".
        names.add("|");
        synchronized (AppEventsLogger.loggedEvents) {
            for (AppEventsLogger.LoggedEvent e : AppEventsLogger.loggedEvents) names.add(e.name);
        }
        return String.join(" ", names);
    }

    /** Runs the main looper (and so what other threads post to it) until the condition holds, up to 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before each check, so work posted by other threads is seen. The
            // condition is checked once more after the 10 s have passed, and sleeps of 20 ms let
            // those threads run.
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
        // getNextStartedActivity consumes the intent, so each call gets the next one.
        waitFor("an activity to start", () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Launches the activity that `from` started last (as the system would) and returns it. */
    public static Activity next(Activity from) {
        Intent intent = nextIntent(from);
        try {
            // Needs an intent that names a class; for one without a component, such as a
            // browser's, use nextIntent.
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
        // INVISIBLE and GONE views are skipped with all their children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            String text = ((TextView) v).getText().toString();
            // EditText and Button are TextViews, so fields are tested first; an empty field shows
            // its hint, and empty plain texts are left out.
            if (v instanceof EditText) out.append("[field] ").append(text.isEmpty() ? ((TextView) v).getHint() : text).append('\n');
            else if (!text.isEmpty()) out.append(v instanceof Button ? "[" + text + "]" : text).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
