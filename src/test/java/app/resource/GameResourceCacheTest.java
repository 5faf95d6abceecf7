/*
 * Calls shouldInterceptRequest on the WebViewClient that GameWebView installs. A null response
 * means the WebView loads the URL itself; otherwise the body is the cached file. Bridge calls
 * (md5Cfg, codeCfg, clearLResCache, urlBase) configure the cache through the main looper, so each
 * is followed by idle(). A listed file's first request returns null and starts a download.
 * awaitDownloads waits for the server's request count and an empty BaseActivity.downloadingUrls,
 * and the next request is served from the cache.
 */
package app.resource;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebResourceResponse;

import com.mivivan.myapplication.BaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import app.game.sdk.GameHelper;
import harness.GameHarness;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's files through the WebViewClient that GameWebView installs, set up by the page's bridge calls. */
@RunWith(RobolectricTestRunner.class)
public class GameResourceCacheTest {
    /**
     * The game path on the stub server's port; all expected URLs are built from it.
     */
    static final String GAME = "http://127.0.0.1:18321/game/androidtest-h5game";
    /**
     * md5Cfg's entry "img/hero.png":"34" names this URL, with the version inserted before the
     * extension.
     */
    static final String HERO = GAME + "/res/img/hero-34.png";
    /**
     * The body the stub server serves for that path.
     */
    static final String HERO_BODY = "test resource res/img/hero-34.png\n";
    GameHarness app = new GameHarness(new StubServer());

    @After
    public void tearDown() {
        app.stop();
    }

    void start() throws Exception {
        app.start();
        app.playGamePage();
    }

    /** A bridge call reaches MainActivity's handler through the main looper. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    WebResourceResponse intercept(String url) {
        // Calls the client directly with the activity's WebView, as the WebView would.
        return shadowOf(app.activity.webView).getWebViewClient().shouldInterceptRequest(app.activity.webView, url);
    }

    /** What the WebView gets for this URL: the file's text, or null when the WebView loads it itself. */
    String request(String url) throws IOException {
        WebResourceResponse r = intercept(url);
        if (r == null) return null;
        try (InputStream in = r.getData()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Waits until the server got this URL `times` times and no download is running. */
    void awaitDownloads(String url, int times) {
        // The server counts requests by path, so only the URL's path is compared.
        String path = URI.create(url).getPath();
        GameHarness.waitFor(times + " downloads of " + path,
                () -> app.server.received(path).size() == times && BaseActivity.downloadingUrls.isEmpty());
    }

    @Test
    public void md5CfgFilesAreDownloadedServedFromCacheAndFollowItsUpdatesAndClearLResCache() throws Exception {
        start();
        app.bridge().md5Cfg("", "{\"img/hero.png\":\"34\"}");
        idle();
        // Not cached yet: null, and a download starts.
        assertNull(request(HERO));
        awaitDownloads(HERO, 1);
        assertEquals(HERO_BODY, request(HERO));
        // Cached responses allow any origin.
        assertEquals("*", intercept(HERO).getResponseHeaders().get("Access-Control-Allow-Origin"));
        // Another size than its entry: the WebView loads it itself.
        assertNull(request(GAME + "/res/img/hero-35.png"));

        // Clearing the cache makes the next request download the file again, hence a count of 2.
        app.bridge().clearLResCache("");
        idle();
        assertNull(request(HERO));
        awaitDownloads(HERO, 2);
        assertEquals(HERO_BODY, request(HERO));

        app.bridge().md5Cfg("", "{\"img/hero.png\":\"34\",\"img/map.png\":\"33\"}");
        idle();
        String map = GAME + "/res/img/map-33.png";
        assertNull(request(map));
        awaitDownloads(map, 1);
        assertEquals("test resource res/img/map-33.png\n", request(map));

        // Moving hero from 34 to 36 deletes the old file; map, unchanged, is still served.
        app.bridge().md5Cfg("", "{\"img/hero.png\":\"36\",\"img/map.png\":\"33\"}");
        idle();
        assertFalse(new File(ResourceCache.toLocalPath("img/hero-34.png")).exists());
        assertNull(request(HERO));
        assertEquals("test resource res/img/map-33.png\n", request(map));
    }

    @Test
    public void codeCfgScriptsAreRecordedWithTheirVersionsAndANewVersionReplacesTheOld() throws Exception {
        start();
        // From jsVersion 1.0.1, curLang en and protoVersion 7 the app derives
        // client/1.0.1/en_main.js, proto/en/7/data.ss and proto/en/7/preload.ss.
        app.bridge().codeCfg("", "{\"baseUrl\":\"" + GAME + "\",\"curLang\":\"en\",\"langMoney\":{\"en\":\"USD\"},"
                + "\"jsVersion\":\"1.0.1\",\"protoVersion\":\"7\"}");
        idle();
        String[] files = {"/client/1.0.1/en_main.js", "/proto/en/7/data.ss", "/proto/en/7/preload.ss"};
        for (String file : files) {
            assertNull(request(GAME + file));
            awaitDownloads(GAME + file, 1);
            // The stub body contains the file's path without its leading slash.
            assertTrue(request(GAME + file).contains(file.substring(1)));
        }
        // The three full URLs are recorded joined by "###".
        assertEquals(GAME + files[0] + "###" + GAME + files[1] + "###" + GAME + files[2],
                ResourceCache.readFileText("jsFileCfg.txt"));
        Context ctx = app.activity;
        // The preferences keep the paths after client/ or proto/.
        assertEquals("1.0.1/en_main.js", GameHelper.getGameVersionPref(ctx, "gameVer"));
        assertEquals("en/7/data.ss", GameHelper.getGameVersionPref(ctx, "dataVer"));
        assertEquals("en/7/preload.ss", GameHelper.getGameVersionPref(ctx, "preloadVer"));

        app.bridge().codeCfg("", "{\"baseUrl\":\"" + GAME + "\",\"curLang\":\"en\",\"langMoney\":{\"en\":\"USD\"},"
                + "\"jsVersion\":\"1.0.2\",\"protoVersion\":\"7\"}");
        idle();
        // A new jsVersion deletes the old main script; the proto files are unchanged and still
        // served.
        assertFalse(new File(ResourceCache.toLocalPath("1.0.1/en_main.js")).exists());
        assertTrue(request(GAME + files[1]).contains("proto/en/7/data.ss"));
        String main2 = GAME + "/client/1.0.2/en_main.js";
        assertNull(request(main2));
        awaitDownloads(main2, 1);
        assertTrue(request(main2).contains("client/1.0.2/en_main.js"));
        assertEquals("1.0.2/en_main.js", GameHelper.getGameVersionPref(ctx, "gameVer"));
    }

    @Test
    public void upgradeUnzipsTheBundledResourcesWhereTheWebViewServesThem() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // An older saved version makes start treat the launch as an upgrade.
        GameHelper.saveAppVersion(ctx, "appVer", "0.9.0");
        File stale = new File(CacheDir.getCacheDirPath(ctx) + "/lRes/img/old-5.png");
        stale.getParentFile().mkdirs();
        new FileOutputStream(stale).close();
        start();
        // The upgrade removed the stale lRes file and saved the current version.
        assertFalse(stale.exists());
        assertEquals(GameHelper.getAppVersionName(ctx), GameHelper.getAppVersionPref(ctx, "appVer"));

        app.bridge().md5Cfg("", "{\"cfg/bundled.json\":\"14\"}");
        idle();
        // The bundled file is served from the unzipped resources without a download.
        assertEquals("{\"bundled\":1}\n", request(GAME + "/res/cfg/bundled-14.json"));
    }

    @Test
    public void failedDownloadLeavesNoFileAndIsTriedAgain() throws Exception {
        // Set before start so the first download is cut off.
        app.server.set("game.cut", "1");
        start();
        app.bridge().md5Cfg("", "{\"img/hero.png\":\"34\"}");
        idle();
        File local = new File(ResourceCache.toLocalPath("img/hero-34.png"));
        assertNull(request(HERO));
        awaitDownloads(HERO, 1);
        // The cut download leaves no file.
        assertFalse(local.exists());

        // A host that lacks the file answers 404.
        app.bridge().urlBase("", "http://127.0.0.1:18321/cdn/");
        idle();
        String missing = "http://127.0.0.1:18321/cdn/res/img/hero-34.png";
        assertNull(request(missing));
        awaitDownloads(missing, 1);
        assertFalse(local.exists());
        // The failed download is not remembered, so a new request starts another download, the
        // second.
        assertNull(request(missing));
        awaitDownloads(missing, 2);
    }
}
