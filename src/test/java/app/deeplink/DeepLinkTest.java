/*
 * Tests how deferred deep links reach the login server: a link Google Analytics stored in shared
 * preferences, and one returned by the Facebook app-link library. storeGoogleLink writes those
 * preferences in that library's format. report waits for a given count of requests to a path and
 * returns the last one's parameters, and login creates an account and logs it in. The tests check
 * that the Google link is sent at start and again with the user id after login, and that with
 * Facebook login on, the Facebook link takes the post-login report. They also check that an HTML
 * answer crashes no thread, and that a link stored after the app went to the background is still
 * sent.
 */
package app.deeplink;

import android.content.Context;
import android.net.Uri;

import com.facebook.applinks.AppLinkData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.game.sdk.ServerUrls;
import harness.GameHarness;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;

/** Deferred deep links (Google's stored one, Facebook's fetched one) are reported to the login server, again with the user after login verify. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    /**
     * Paths on StubServer that the Google and Facebook reports are sent to by default.
     */
    private static final String GOOGLE = "/login-server/googleddl", FACEBOOK = "/login-server/facebookddl";
    private final StubServer server = new StubServer();
    private final GameHarness app = new GameHarness(server);

    @Before
    public void setUp() {
        // The Facebook test link is static, so each test starts with none set.
        AppLinkData.setTestTargetUri(null);
    }

    /** As Google Analytics stores the deferred deep link it fetched. */
    private static void storeGoogleLink() {
        // The timestamp is stored as the raw bits of a double counting seconds; the report sends
        // it as milliseconds, so 1700000000.123 becomes 1700000000123.
        RuntimeEnvironment.getApplication().getSharedPreferences("google.analytics.deferred.deeplink.prefs", Context.MODE_PRIVATE).edit()
                .putString("deeplink", "game://open?campaign=spring").putString("gclid", "gc-1")
                .putLong("timestamp", Double.doubleToRawLongBits(1700000000.123)).commit();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private String login() {
        StubServer.Account account = server.createAccount("player1", "secret1");
        app.logInAs(account);
        return account.userId;
    }

    private Map<String, String> report(String path, int count) {
        // Waits for at least count reports and then insists on exactly count, so report(GOOGLE, 2)
        // fails if a third has already come in.
        GameHarness.waitFor(count + " reports to " + path, () -> server.received(path).size() >= count);
        List<StubServer.Received> reports = server.received(path);
        assertEquals(count, reports.size());
        return reports.get(count - 1).params;
    }

    @Test
    public void aStoredDeepLinkIsReportedAtStartAndWithTheUserAfterLogin() throws Exception {
        storeGoogleLink();
        app.start();
        Map<String, String> atStart = report(GOOGLE, 1);
        assertEquals("game://open?campaign=spring", atStart.get("googleddl"));
        assertEquals("gc-1", atStart.get("gclid"));
        assertEquals("1700000000123", atStart.get("timestamp"));
        assertEquals("androidtest-h5game", atStart.get("package_id"));

        String userId = login();
        Map<String, String> afterLogin = report(GOOGLE, 2);
        assertEquals("game://open?campaign=spring", afterLogin.get("googleddl"));
        assertEquals(userId, afterLogin.get("uid"));
        assertEquals(userId, afterLogin.get("comp_uid"));
        // Facebook login is off here, so no Facebook report is made.
        assertEquals(0, server.received(FACEBOOK).size());
    }

    @Test
    public void aFacebookDeferredLinkIsReportedInsteadOfTheGoogleOneAfterLogin() throws Exception {
        server.set("init.login_facebook", "1");
        AppLinkData.setTestTargetUri(Uri.parse("game://fb?ad=7"));
        storeGoogleLink();
        app.start();
        report(GOOGLE, 1);
        assertEquals("game://fb?ad=7", report(FACEBOOK, 1).get("facebookddl"));

        String userId = login();
        Map<String, String> afterLogin = report(FACEBOOK, 2);
        assertEquals("game://fb?ad=7", afterLogin.get("facebookddl"));
        assertEquals(userId, afterLogin.get("comp_uid"));
        // The Google link is reported only once, at start; after login only the Facebook link is
        // sent.
        assertEquals(1, server.received(GOOGLE).size());
    }

    @Test
    public void reportsAnsweredWithAnHtmlPageDoNotCrashTheApp() throws Exception {
        // On a phone an exception that escapes any thread of the app ends the app.
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        // Keeps the default handler so the finally block can put it back for later tests.
        Thread.UncaughtExceptionHandler phone = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            server.set("init.login_facebook", "1");
            AppLinkData.setTestTargetUri(Uri.parse("game://fb?ad=7"));
            storeGoogleLink();
            // As a gateway's error page would answer: both reports reach a page of the stand-in.
            ServerUrls.googleDdlUrl = ServerUrls.facebookDdlUrl = "http://127.0.0.1:18321/policy/user.html";
            app.start();
            // Both reports land on the same path, so two requests there mean both answers came
            // back.
            report("/policy/user.html", 2);
            // Gives the HTML answers time to be handled on background threads before checking for
            // crashes.
            Thread.sleep(500);
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(phone);
            // Rebuilds both URLs from the base URL so later tests report to the usual paths.
            ServerUrls.googleDdlUrl = ServerUrls.getBaseUrl() + "/login-server/googleddl";
            ServerUrls.facebookDdlUrl = ServerUrls.getBaseUrl() + "/login-server/facebookddl";
        }
    }

    @Test
    public void aDeepLinkStoredLaterIsReportedEvenAfterTheGameWasInTheBackground() throws Exception {
        app.start();
        // Takes the activity into the background and back; no link is stored yet, so nothing is
        // reported.
        app.controller.pause().stop().restart().start().resume();
        assertEquals(0, server.received(GOOGLE).size());
        storeGoogleLink();
        // A link stored after that is still reported, without a new start.
        assertEquals("game://open?campaign=spring", report(GOOGLE, 1).get("googleddl"));
    }
}
