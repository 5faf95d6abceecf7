/*
 * Covers login as the game asks for it. A player logs in through the login screen, then quietly
 * from the saved session after a restart. A login server that does not answer leads to retries and
 * then the login_fail dialog. Logout and switch account are checked, and delete account against an
 * expired and then a live session. Each test has its own stub server and harness. enterGameJson
 * pulls the JSON out of an EnterGame callback script.
 */
package com.mivivan.myapplication;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import app.game.sdk.ConnectTipDialog;
import app.prefs.AccountStore;
import app.sdk.core.SdkUtil;
import harness.GameHarness;
import harness.RecordingWebView;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Login from the game, switch account and logout, delete account. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final StubServer server = new StubServer();
    private final GameHarness app = new GameHarness(server);

    @After
    public void tearDown() {
        app.stop();
    }

    private static JSONObject enterGameJson(String script) throws Exception {
        return new JSONObject(script.substring(script.indexOf("('") + 2, script.lastIndexOf("')")));
    }

    @Test
    public void logsInThroughTheLoginScreenThenQuietlyWithTheSavedSession() throws Exception {
        StubServer.Account alice = server.createAccount("alice", "secret1");
        app.start();
        app.playGamePage();
        JSONObject entered = enterGameJson(app.logIn("alice", "secret1"));
        assertEquals(alice.userId, entered.getString("user_id"));
        assertFalse(entered.getString("token").isEmpty());
        StubServer.Received verify = server.await("/login-server/login/androidtest-h5game", 0);
        // The verify request's session parameter must map to alice at the server, so the session
        // the SDK holds is hers.
        assertEquals(alice.userId, server.sessions.get(verify.params.get("session")).userId);

        // Second start: the saved session logs in with no login screen.
        app.restart();
        app.playGamePage();
        app.bridge().login("onLogin", "{}");
        assertEquals(alice.userId, enterGameJson(app.waitForJs("EnterGame(")).getString("user_id"));
        // user/info was requested once across both starts, and the restart opened no login screen.
        assertEquals(1, server.received("/api/v1/user/info").size());
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }

    @Test
    public void failedLoginVerifyRetriesThenTheLoginFailDialogRetries() throws Exception {
        server.createAccount("bob", "secret2");
        app.start();
        // The game's config names a login server where nothing answers.
        app.bridge().appinfo("onAppInfo", "{\"orders\":{},\"url\":\"http://127.0.0.1:1/\"}");
        app.tapLogIn("bob", "secret2");
        GameHarness.waitFor("the second retry", () -> server.received("/api/v1/user/info").size() >= 2);
        GameHarness.waitFor("the login_fail dialog", () -> ShadowDialog.getLatestDialog() instanceof ConnectTipDialog);
        ConnectTipDialog dialog = (ConnectTipDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.activity.getString(R.string.login_fail), dialog.tipContent.getText().toString());
        // The first login and 4 retries, each through the SDK's login with the saved session.
        assertEquals(4, server.received("/api/v1/user/info").size());
        // No EnterGame may reach the page while every verify fails.
        assertNull(RecordingWebView.scripts.stream().filter(s -> s.contains("EnterGame")).findAny().orElse(null));

        app.playGamePage(); // the login server answers again
        // The dialog's OK tries the login again, which now reaches a server that answers.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertNotNull(app.waitForJs("EnterGame("));
    }

    @Test
    public void logoutAndSwitchAccountClearTheSessionAndTellTheGame() throws Exception {
        server.createAccount("carol", "secret3");
        app.start();
        app.playGamePage();
        app.logIn("carol", "secret3");
        // A logged-in player has a non-empty sdkSession pref, and logout must empty it.
        assertFalse(SdkUtil.getPrefValue("sdkSession").isEmpty());

        app.bridge().logout("", "");
        app.waitForJs("DobberLogout()");
        // Logout tells the page with DobberLogout() and opens the landing screen as MainActivity.
        Activity landing = GameHarness.next(app.activity);
        assertEquals("MainActivity", landing.getIntent().getStringExtra("activityTypeEnum"));
        assertEquals("", SdkUtil.getPrefValue("sdkSession"));

        // Clearing the recorded scripts makes the wait below see switchAccount's own
        // DobberLogout().
        RecordingWebView.scripts.clear();
        app.bridge().switchAccount("", "{}");
        app.waitForJs("DobberLogout()");
        assertEquals("MainActivity", GameHarness.next(app.activity).getIntent().getStringExtra("activityTypeEnum"));
    }

    @Test
    public void deleteAccountAnswersZeroWhenTheServerRefusesAndOneWhenCancelled() throws Exception {
        server.createAccount("dave", "secret4").nickname = "Dave";
        app.start();
        app.playGamePage();
        app.logIn("dave", "secret4");
        Map<String, StubServer.Account> sessions;
        synchronized (server) {
            sessions = new HashMap<>(server.sessions);
            server.sessions.clear(); // the session expired at the server
        }
        app.bridge().deleteAccount("onDeleted", "{}");
        // With the session gone the server refuses, so the page gets 0 and the account still
        // exists.
        app.waitForJs("onDeleted(0)");
        assertNotNull(server.findAccount("dave"));

        synchronized (server) {
            // The saved sessions go back under the lock, so the next delete is accepted.
            server.sessions.putAll(sessions);
        }
        Thread.sleep(1100); // the SDK drops a repeat within a second
        app.bridge().deleteAccount("onDeleted", "{}");
        app.waitForJs("onDeleted(1)");
        // Answer 1 comes with the account removed at the server and the stored account cleared on
        // the device.
        assertNull(server.findAccount("dave"));
        assertEquals("", AccountStore.getAccount(app.activity));
    }
}
