/*
 * Checks how the appinfo bridge call turns the game's config into app state. It stores the orders
 * map, points the login and order URLs at the config's url, and queries the audit endpoint. It
 * then answers the page with auditState, package, version and device id. Two stub servers on
 * different ports play the main and the second domain. The second starts only in the tests that
 * need it, and tearDown stops both. Other tests follow a saved session into login to see which
 * server verifies it, both for the deep-link report and for an account flagged as Korean.
 */
package com.mivivan.myapplication;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.game.sdk.GameConfig;
import app.game.sdk.ServerUrls;
import harness.GameHarness;
import harness.RecordingWebView;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Game config and audit (JS appinfo), the backup domain and the Korean-user switch. */
@RunWith(RobolectricTestRunner.class)
public class GameConfigTest {
    private static final String MAIN = "http://127.0.0.1:18321/";
    private static final String SECOND = "http://127.0.0.1:18322/";
    private final StubServer server = new StubServer();
    private final StubServer second = new StubServer().set("port", "18322");
    private final GameHarness app = new GameHarness(server);

    @After
    public void tearDown() {
        app.stop();
        second.stop();
    }

    /**
     * Takes the JSON between the first "('" and the last "')" of a callback script such as
     * onAppInfo('{...}'). A script without both marks makes substring throw.
     */
    private static JSONObject answer(String script) throws Exception {
        return new JSONObject(script.substring(script.indexOf("('") + 2, script.lastIndexOf("')")));
    }

    @Test
    public void appinfoReadsTheConfigAndAnswersWithTheAuditState() throws Exception {
        server.set("audit.status", "0").set("audit.url", MAIN + "game/review/");
        app.start();
        app.bridge().appinfo("onAppInfo", "{\"orders\":{\"101\":\"gems_60\"},\"url\":\"" + MAIN
                + "\",\"secondUrl\":\"" + SECOND + "\",\"secondUrlType\":\"2\"}");
        JSONObject info = answer(app.waitForJs("onAppInfo("));
        assertEquals("0", info.getString("auditState"));
        assertEquals("androidtest-h5game", info.getString("packageId"));
        assertEquals("1.0.0", info.getString("appVer"));
        assertFalse(info.getString("deviceId").isEmpty());
        // With the main domain answering, the reply carries no url; url appears only when the
        // second domain takes over, as in the next test.
        assertFalse(info.has("url"));

        StubServer.Received audit = server.await("/login-server/audit/", 0);
        assertEquals("androidtest-h5game", audit.params.get("package_id"));
        assertEquals("1.0.0", audit.params.get("version"));
        assertEquals("1", audit.params.get("sub_pkg_id"));
        assertEquals("gems_60", GameConfig.gameConfigJson.getString("101"));
        assertEquals(MAIN + "login-server/login/", ServerUrls.loginUrl);
        assertEquals(SECOND, ServerUrls.secondUrl);
        assertEquals(MAIN + "game/review/", GameConfig.urlMap.get("gameUrl")); // audit state 0 plays the review page
    }

    @Test
    public void anUnansweredAuditMovesToTheSecondDomainOnlyForSecondUrlType3() throws Exception {
        second.start();
        app.start();
        // Nothing listens at this URL, so the audit request fails.
        String dead = "http://127.0.0.1:1/";
        app.bridge().appinfo("onAppInfo", "{\"orders\":{},\"url\":\"" + dead + "\",\"secondUrl\":\"" + SECOND
                + "\",\"secondUrlType\":\"2\"}");
        // With secondUrlType 2, a failed audit sets auditState to 1 and leaves the login URL on
        // the dead domain.
        GameHarness.waitFor("the audit to fail", () -> "1".equals(GameConfig.urlMap.get("auditState")));
        assertEquals(dead + "login-server/login/", ServerUrls.loginUrl);

        // The same failure with secondUrlType 3 sends one audit to the second domain, which then
        // becomes url, dataUrl and the login base.
        app.bridge().appinfo("onAppInfo", "{\"orders\":{},\"url\":\"" + dead + "\",\"secondUrl\":\"" + SECOND
                + "\",\"secondUrlType\":\"3\"}");
        JSONObject info = answer(app.waitForJs("onAppInfo("));
        assertEquals(SECOND, info.getString("url"));
        assertEquals(SECOND, info.getString("dataUrl"));
        assertEquals(1, second.received("/login-server/audit/").size());
        assertEquals(SECOND + "login-server/login/", ServerUrls.loginUrl);
    }

    @Test
    public void theLoginServerOfTheConfigAlsoGetsTheDeepLinkReport() throws Exception {
        StubServer.Account player = server.createAccount("player1", "secret1");
        // The session saved on the device is registered at the second server, so that server can
        // verify the login.
        second.sessions.put(app.saveSession(player), player);
        second.start();
        // A deferred deep link saved in the analytics prefs before start is what the login later
        // reports to googleddl.
        RuntimeEnvironment.getApplication().getSharedPreferences("google.analytics.deferred.deeplink.prefs", Context.MODE_PRIVATE)
                .edit().putString("deeplink", "game://open?campaign=spring").commit();
        app.start();
        app.bridge().appinfo("onAppInfo", "{\"orders\":{},\"url\":\"" + SECOND + "\"}");
        app.waitForJs("onAppInfo(");
        app.bridge().login("onLogin", "{}");
        app.waitForJs("EnterGame(");
        StubServer.Received report = second.await("/login-server/googleddl", 5000);
        assertNotNull("no deep-link report at the config's login server", report);
        // The report goes to the config's url, the second server, and carries the player's user id
        // as comp_uid.
        assertEquals(player.userId, report.params.get("comp_uid"));
    }

    @Test
    public void aKoreanUserLogsInAtTheSecondDomainWithTheKoreanPackage() throws Exception {
        StubServer.Account kim = server.createAccount("kim", "secret5");
        // kr_interflow_flag 1, together with a package, sub-package and uid in the account's
        // extra, sends the verify to the second domain under kr-h5game with kr-42 as uid.
        kim.extra = "{\"kr_interflow_flag\":1,\"package_id\":\"kr-h5game\",\"sub_pkg_id\":\"7\",\"kr_uid\":\"kr-42\"}";
        second.sessions.put(app.saveSession(kim), kim);
        second.start();
        app.start();
        app.bridge().appinfo("onAppInfo", "{\"orders\":{},\"url\":\"" + MAIN + "\",\"secondUrl\":\"" + SECOND + "\"}");
        app.waitForJs("onAppInfo(");
        app.bridge().login("onLogin", "{}");
        app.waitForJs("EnterGame(");
        StubServer.Received verify = second.await("/login-server/login/kr-h5game", 0);
        assertEquals("kr-42", verify.params.get("uid"));
        assertEquals("Google", verify.params.get("channel"));
        assertEquals("7", GameConfig.urlMap.get("subPkgId"));
        // The order URL follows the domain the login chose.
        assertEquals(SECOND + "login-server/order/", ServerUrls.orderUrl);

        // The same account no longer Korean: the main domain and the game's own package again.
        synchronized (server) {
            // The server thread reads the extra, so it is changed under the server's lock.
            kim.extra = "{\"kr_interflow_flag\":0}";
        }
        // Clearing the recorded scripts makes the next wait match only the new EnterGame.
        RecordingWebView.scripts.clear();
        app.bridge().login("onLogin", "{}");
        app.waitForJs("EnterGame(");
        assertEquals(1, server.received("/login-server/login/androidtest-h5game").size());
        assertEquals("androidtest-h5game", GameConfig.urlMap.get("packageId"));
        assertEquals("1", GameConfig.urlMap.get("subPkgId"));
        assertTrue(ServerUrls.orderUrl.startsWith(MAIN));
    }
}
