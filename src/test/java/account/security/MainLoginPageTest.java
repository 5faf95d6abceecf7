/*
 * Covers the login landing page and the sign-in services it offers. Each test builds its own
 * GameHarness, because the server's init values decide which buttons show. The Facebook, Google
 * and Play Games tests set a test account on the sign-in library before start and tap the button.
 * They then check that the game was entered and that the login request carried the service's id,
 * token or code; the Facebook and Google tests first hand the sign-in intent back to the game
 * activity as its result. The last test sets null accounts, cancels each sign-in and expects the
 * landing page back with no login request sent.
 */
package account.security;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.PlayGames;
import com.mivivan.sdk.view.GWPolicyWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.SdkConstants;
import harness.GameHarness;
import stub.server.StubServer;

import static harness.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login landing page (MainLoginPage) and the sign-in services it offers. */
@RunWith(RobolectricTestRunner.class)
public class MainLoginPageTest {
    /**
     * Assigned in each test, because the server's settings must be in place before the harness
     * starts.
     */
    GameHarness app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void landingShowsNoticeServerButtonsAndPolicyLinks() throws Exception {
        app = new GameHarness(new StubServer().set("notice", "Maintenance at five"));
        app.start();
        app.playGamePage();
        Activity landing = app.openLogin();
        // The notice arrives after the page opens, so the test polls for it.
        GameHarness.waitFor("the notice", () -> text(landing, "tv_msg").equals("Maintenance at five"));
        // The server's init data: login_facebook 0, login_google 0, register_mode 1.
        assertEquals(View.VISIBLE, view(landing, "btn_register").getVisibility());
        assertEquals(View.GONE, view(landing, "btn_fb").getVisibility());
        assertEquals(View.GONE, view(landing, "btn_google").getVisibility());
        assertEquals(View.GONE, view(landing, "btn_googlePGS").getVisibility());

        TextView policies = (TextView) view(landing, "tv_policies");
        // The policy text holds clickable spans: the first opens the user agreement through an
        // intent, and the second opens a web page titled with the privacy string.
        ClickableSpan[] links = ((Spanned) policies.getText()).getSpans(0, policies.length(), ClickableSpan.class);
        links[0].onClick(policies);
        Intent agreement = GameHarness.nextIntent(landing);
        assertEquals(GWPolicyWebActivity.class.getName(), agreement.getComponent().getClassName());
        assertTrue(agreement.getStringExtra("url").endsWith("/policy/user.html"));
        links[1].onClick(policies);
        Activity web = GameHarness.next(landing);
        assertEquals(string(landing, "sdk_privacyPolicy_desc"), web.getTitle());
        // The web page's WebView is the first child of its content view.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/policy/privacy.html"));
    }

    @Test
    public void facebookSignInLogsInWithAGameAccount() throws Exception {
        LoginManager.setTestAccount("fb-7", "fb-token");
        app = new GameHarness(new StubServer().set("init.login_facebook", "1"));
        app.start();
        app.playGamePage();
        Activity landing = app.openLogin();
        assertEquals(View.VISIBLE, view(landing, "btn_fb").getVisibility());
        // With Facebook login on, the register button is hidden.
        assertEquals(View.GONE, view(landing, "btn_register").getVisibility());
        tap(landing, "btn_fb");
        // The landing page finishes at once, and the sign-in is started from the game activity, so
        // its intent is read from there.
        assertTrue(landing.isFinishing());
        Intent signIn = GameHarness.nextIntent(app.activity);
        // Returns the sign-in intent to the game activity as an OK result, with the intent itself
        // as the result data.
        shadowOf(app.activity).receiveResult(signIn, Activity.RESULT_OK, signIn);
        app.waitForJs("EnterGame(");
        // The game must have been entered with the account the SDK cached after the login.
        assertEnteredGame(app, SdkConstants.cachedParams.get("account"));
        assertEquals("fb-7", app.server.await("/api/v1/user/login/facebook", 0).params.get("uid"));
    }

    @Test
    @Config(qualifiers = "land")
    public void googleSignInLogsInWithAGameAccount() throws Exception {
        GoogleSignIn.setTestAccount("g-1", "google-id-token", "Gina", "gina@example.com");
        app = new GameHarness(new StubServer().set("init.login_google", "1"));
        app.start();
        app.playGamePage();
        Activity landing = app.openLogin();
        assertEquals(View.VISIBLE, view(landing, "btn_google").getVisibility());
        // a landscape screen still shows the button's icon
        Drawable icon = ((Button) view(landing, "btn_google")).getCompoundDrawables()[0];
        // Index 0 of the compound drawables is the left one, and a width of zero would mean its
        // bounds were never set.
        assertTrue(icon.getBounds().toString(), icon.getBounds().width() > 0);
        assertEquals(View.GONE, view(landing, "btn_register").getVisibility());
        tap(landing, "btn_google");
        Intent signIn = GameHarness.nextIntent(app.activity);
        shadowOf(app.activity).receiveResult(signIn, Activity.RESULT_OK, signIn);
        app.waitForJs("EnterGame(");
        assertEnteredGame(app, SdkConstants.cachedParams.get("account"));
        assertEquals("google-id-token", app.server.await("/api/v1/user/login/google", 0).params.get("token"));
    }

    @Test
    public void playGamesButtonNamesThePlayerAndSignsIn() throws Exception {
        PlayGames.setTestPlayer("Player with a rather long name", "pgs-code");
        app = new GameHarness(new StubServer().set("init.login_google", "1"));
        app.start();
        app.playGamePage();
        Activity landing = app.openLogin();
        String button = text(landing, "btn_googlePGS");
        // The button shows the player's name cut to 18 characters plus an ellipsis, here "Player
        // with a rath...".
        assertTrue(button, button.contains("Player with a rath..."));
        tap(landing, "btn_googlePGS");
        // Play Games signs in without any result being handed back.
        app.waitForJs("EnterGame(");
        assertEnteredGame(app, SdkConstants.cachedParams.get("account"));
        assertEquals("pgs-code", app.server.await("/api/v1/user/login/googleplay", 0).params.get("code"));
    }

    @Test
    public void signInWithoutAnAccountReopensTheLoginScreen() throws Exception {
        // Null accounts make every sign-in come back without an account.
        LoginManager.setTestAccount(null, null);
        GoogleSignIn.setTestAccount(null, null, null, null);
        PlayGames.setTestPlayer(null, null);
        app = new GameHarness(new StubServer().set("init.login_facebook", "1").set("init.login_google", "1"));
        app.start();
        app.playGamePage();
        Activity landing = app.openLogin();
        tap(landing, "btn_fb");
        Intent facebook = GameHarness.nextIntent(app.activity);
        // A cancelled Facebook sign-in reopens the landing page from the game activity, seen here
        // as MainActivity.
        shadowOf(app.activity).receiveResult(facebook, Activity.RESULT_CANCELED, facebook);
        landing = GameHarness.next(app.activity);
        assertEquals("MainActivity", landing.getIntent().getStringExtra("activityTypeEnum"));
        tap(landing, "btn_google");
        Intent google = GameHarness.nextIntent(app.activity);
        shadowOf(app.activity).receiveResult(google, Activity.RESULT_CANCELED, google);
        landing = GameHarness.next(app.activity);
        // Play Games with no player reopens the landing page with no result needed.
        tap(landing, "btn_googlePGS");
        landing = GameHarness.next(app.activity);
        assertEquals("MainActivity", landing.getIntent().getStringExtra("activityTypeEnum"));
        // No login request is sent for any of the three services.
        assertFalse(enteredGame(app));
        assertTrue(app.server.received("/api/v1/user/login/facebook").isEmpty());
        assertTrue(app.server.received("/api/v1/user/login/google").isEmpty());
        assertTrue(app.server.received("/api/v1/user/login/googleplay").isEmpty());
    }
}
