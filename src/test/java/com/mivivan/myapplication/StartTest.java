/*
 * Drives MainActivity's start through GameHarness against a StubServer and checks each stage: the
 * splash view, the game URL stored in GameConfig.urlMap and loaded with a "&t=" suffix, the
 * JsBridge the page gets, and the SDK's init request. The awaitTipDialog helper runs the main
 * looper until a new ConnectTipDialog replaces a given one, which lets the network and init tests
 * step through repeated dialogs. GameHarness.launch resets the app's static flags, such as
 * MainActivity.initSuccess, before every launch, so one test's state does not carry into the next.
 */
package com.mivivan.myapplication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.game.sdk.ConnectTipDialog;
import app.game.sdk.GameConfig;
import harness.GameHarness;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start: splash, properties, game URL, network check, the game page with its bridge, SDK init. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server and harness.
     */
    private final StubServer server = new StubServer();
    private final GameHarness app = new GameHarness(server);

    @After
    public void tearDown() {
        // Only the server is stopped here; the next launch resets the app's static state itself.
        app.stop();
    }

    /**
     * Waits until the latest dialog is a ConnectTipDialog other than `after` (null for the first
     * one), then checks its text against the string resource. Passing the previous dialog makes
     * sure a retry really showed a new dialog and did not just match the old one again.
     */
    private static ConnectTipDialog awaitTipDialog(ConnectTipDialog after, int message) {
        GameHarness.waitFor("the tip dialog", () -> ShadowDialog.getLatestDialog() instanceof ConnectTipDialog
                && ShadowDialog.getLatestDialog() != after);
        ConnectTipDialog dialog = (ConnectTipDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(message), dialog.tipContent.getText().toString());
        return dialog;
    }

    @Test
    public void startShowsTheSplashLoadsTheGamePageAndInitsTheSdk() throws Exception {
        MainActivity activity = app.start();
        assertNotNull(activity.findViewById(R.id.flashImage));
        String gameUrl = "http://127.0.0.1:18321/game/androidtest-h5game/?subPkgId=1";
        assertEquals(gameUrl, GameConfig.urlMap.get("gameUrl"));
        // The loaded URL is the game URL with a "&t=" parameter appended, so only the prefix can
        // be compared.
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().startsWith(gameUrl + "&t="));
        assertNotNull(app.bridge());
        // The Application handed itself to the SDK, whose server address comes from appinfo.properties.
        assertEquals("1001", server.await("/api/v1/game/init", 0).params.get("app_id"));
        assertTrue(MainActivity.initSuccess);

        // The splash is gone only after the looper has run, so the test polls instead of asserting
        // at once.
        app.bridge().splashFinish("", "");
        GameHarness.waitFor("the splash to go", () -> activity.findViewById(R.id.flashImage) == null);
    }

    @Test
    public void withoutNetworkTheTipDialogRetriesUntilTheGameLoads() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the launch shows the net_fail dialog and creates no web view; the
        // original NetworkInfo is kept so it can be restored later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Use launch, not start: start would wait for a web view that never appears without a
        // network, and time out.
        server.start();
        MainActivity activity = app.launch();
        ConnectTipDialog first = awaitTipDialog(null, R.string.net_fail);
        // OK retries the check; the network is still missing, so a second, distinct dialog appears
        // and the web view stays null.
        first.findViewById(R.id.btn_ok).performClick();
        ConnectTipDialog second = awaitTipDialog(first, R.string.net_fail);
        assertNull(activity.webView);

        // The network must be restored before the second OK, so that this retry creates the web
        // view and runs init.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        second.findViewById(R.id.btn_ok).performClick();
        GameHarness.waitFor("the game page and the SDK's init", () -> activity.webView != null && MainActivity.initSuccess);
    }

    @Test
    public void theTipDialogsExitEndsTheApp() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // No server is started, because the test never gets past the dialog.
        MainActivity activity = app.launch();
        ConnectTipDialog dialog = awaitTipDialog(null, R.string.net_fail);
        // The dialog's exit button asks for System.exit(0); exitStatusOf blocks the exit and
        // returns its status, and the activity is already finishing.
        assertEquals(Integer.valueOf(0), GameHarness.exitStatusOf(() -> dialog.findViewById(R.id.btn_no).performClick()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedInitRetriesThenTheInitFailDialogRetriesAndTheWaitingLoginRuns() throws Exception {
        // With init.status 0 the server refuses init; the app retries, and the init_fail dialog
        // appears after the five requests.
        server.set("init.status", "0");
        MainActivity activity = app.start();
        app.bridge().login("onLogin", "{}"); // before the SDK is ready: the login waits for init
        ConnectTipDialog dialog = awaitTipDialog(null, R.string.init_fail);
        assertEquals(5, server.received("/api/v1/game/init").size()); // the first init and 4 retries
        // No screen has started yet, because the login is held until init succeeds.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Switching to 1 before OK lets the retried init succeed, and the login the page asked for
        // earlier then starts its screen.
        server.set("init.status", "1");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("MainActivity", GameHarness.next(activity).getIntent().getStringExtra("activityTypeEnum"));
        assertTrue(MainActivity.initSuccess);
    }
}
