/*
 * Exercises single bridge calls from the game page against a started harness. Each test calls a
 * bridge method as the page would, then checks the JavaScript sent back, the system service
 * touched or the intent started. The tests cover a clipboard round trip, the version, language and
 * price map, which links leave the WebView, and the back button and exit dialog.
 */
package com.mivivan.myapplication;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.game.sdk.GameConfig;
import harness.GameHarness;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game page's small requests: clipboard, game info, open a URL and share, exit and back. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    private final GameHarness app = new GameHarness(new StubServer());

    @Before
    public void setUp() throws Exception {
        app.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void clipboardTextGoesBothWays() {
        // The text holds single quotes; the reply below wraps it in double quotes, so the quotes
        // reach the page intact.
        app.bridge().setClipboarTxt("", "code 'A1'");
        ClipboardManager clipboard = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        GameHarness.waitFor("the clipboard", () -> clipboard.getPrimaryClip() != null);
        assertEquals("code 'A1'", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        app.bridge().getClipboarTxt("onClip");
        assertEquals("javascript:onClip(\"code 'A1'\")", app.waitForJs("onClip("));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void gameInfoReplies() {
        app.bridge().getGameVersion("onVersion");
        assertEquals("javascript:onVersion('{\"jsVersion\":\"1.0.0\",\"protoVersion\":\"1.0.0\"}')", app.waitForJs("onVersion("));
        // curLanguage both returns the language code and sends it to the named callback.
        assertEquals("tw", app.bridge().curLanguage("onLanguage", ""));
        assertEquals("javascript:onLanguage('tw')", app.waitForJs("onLanguage("));
        // The price map is parsed into intCodeMap with integer values keyed by product id, so two
        // entries in give size 2 and "102" maps to 999.
        app.bridge().rechargeProtoLoad("", "{\"101\":499,\"102\":999}");
        GameHarness.waitFor("the prices", () -> GameConfig.intCodeMap.size() == 2);
        assertEquals(Integer.valueOf(999), GameConfig.intCodeMap.get("102"));
    }

    @Test
    public void openUriAndShareOpenTheBrowser() {
        app.bridge().openURI("", "{\"uri\":\"https://example.com/news\"}");
        Intent open = GameHarness.nextIntent(app.activity);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/news", open.getDataString());

        // shareMessage answers true to its callback and opens the shared URI the same way openURI
        // does.
        app.bridge().shareMessage("onShared", "{\"uri\":\"https://example.com/share\"}");
        assertEquals("javascript:onShared(true)", app.waitForJs("onShared("));
        assertEquals("https://example.com/share", GameHarness.nextIntent(app.activity).getDataString());
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowserAndTheGamesOwnPagesStayInTheGameView() {
        WebView view = app.activity.webView;
        WebViewClient client = shadowOf(view).getWebViewClient();
        String game = shadowOf(view).getLastLoadedUrl();
        // A link to another site is taken over (true), leaves the loaded page unchanged and goes
        // out as a browser intent.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://example.com/forum"));
        assertEquals(game, shadowOf(view).getLastLoadedUrl());
        assertEquals("https://example.com/forum", GameHarness.nextIntent(app.activity).getDataString());

        String own = "http://127.0.0.1:18321/game/androidtest-h5game/index.html";
        // A page under the game's own path is also taken over, but it is loaded into the same
        // WebView.
        assertTrue(client.shouldOverrideUrlLoading(view, own));
        assertEquals(own, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void backGoesToTheGameAndTwiceQuicklyOrExitGameAsksToExit() {
        // The first back press goes to the page as backButtonEvent() with no dialog. A second
        // press right after shows the exit_message dialog.
        app.activity.onBackPressed();
        assertNotNull(app.waitForJs("backButtonEvent()"));
        assertTrue(ShadowAlertDialog.getShownDialogs().isEmpty());
        app.activity.onBackPressed();
        assertEquals(app.activity.getString(R.string.exit_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Resetting drops the earlier dialog, so the wait below only matches the one exitGame
        // shows.
        ShadowAlertDialog.reset();
        app.bridge().exitGame("");
        GameHarness.waitFor("the exit dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the exit dialog exits with status 0 and finishes the activity.
        assertEquals(Integer.valueOf(0), GameHarness.exitStatusOf(() -> {
            exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }));
        assertTrue(app.activity.isFinishing());
    }
}
