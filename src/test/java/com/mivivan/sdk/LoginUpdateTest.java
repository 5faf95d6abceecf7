/*
 * Checks the update dialog that AppUpdater shows at login when the init data carries update
 * fields; GameHarness starts the app and makes the game page's login call. The login helper sets
 * init.update_version, init.url_type and init.update_url on a fresh StubServer. A url_type of 1
 * leads to a DownloadManager download and an install when it completes, 3 leads to the store and
 * an exit, and an empty type leads to the normal login screen. tearDown checks for null because
 * the version test never builds a harness. The last test calls AppUpdater.isNewerVersion directly
 * against the app's version.
 */
package com.mivivan.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mivivan.myapplication.MainActivity;
import com.mivivan.sdk.Util.DownloadApkReceiver;
import com.mivivan.sdk.view.MainLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.sdk.core.AppUpdater;
import app.ui.resources.IdRes;
import harness.GameHarness;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update dialog (AppUpdater) that the SDK's init data asks for at login. */
@RunWith(RobolectricTestRunner.class)
public class LoginUpdateTest {
    /**
     * The download address sent in the init data for url_type 1, compared later with the request's
     * Uri.
     */
    static final String APK = "http://127.0.0.1:18321/game/androidtest-h5game/update.apk";
    GameHarness app;

    @After
    public void tearDown() {
        if (app != null) app.stop();
    }

    /** Starts the app with these update fields in the init data, and the game page asks to log in. */
    private void login(String version, String urlType, String url) throws Exception {
        // Each call builds a new server, so the update fields are already in the first init
        // response.
        app = new GameHarness(new StubServer().set("init.update_version", version)
                .set("init.url_type", urlType).set("init.update_url", url));
        app.start();
        // The page's start calls (urlBase, appinfo, splashFinish) have to come before login, in
        // the same order GameHarness.logInAs uses.
        app.playGamePage();
        app.bridge().login("onLogin", "{}");
    }

    private Dialog updateDialog() {
        // Any dialog will do; the tests that call this expect only the update dialog to show.
        GameHarness.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void updateAtLoginDownloadsAndInstallsOnCompletion() throws Exception {
        login("1.0.1", "1", APK);
        Dialog dialog = updateDialog();
        // Tapping update dismisses the dialog and queues a download, whose id is kept in the
        // static DownloadApkReceiver.downloadId.
        dialog.findViewById(IdRes.gw_update_app).performClick();
        assertFalse(dialog.isShowing());
        DownloadManager dm = (DownloadManager) app.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(DownloadApkReceiver.downloadId);
        assertEquals(APK, shadowOf(request).getUri().toString());

        // The request is marked successful, then the completion broadcast is sent inside
        // exitStatusOf. Idling the main looper delivers it there, and the receiver starts the
        // installer and asks for exit status 0.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(Integer.valueOf(0), GameHarness.exitStatusOf(() -> {
            app.activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DownloadApkReceiver.downloadId));
            shadowOf(Looper.getMainLooper()).idle();
        }));
        // The dialog took the login's place: the installer is the only screen started.
        Intent install = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // From Android 7 the installer gets the download's content Uri, not a file Uri.
        assertEquals(dm.getUriForDownloadedFile(DownloadApkReceiver.downloadId), install.getData());
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }

    @Test
    public void forcedModeOpensTheStoreAndExits() throws Exception {
        // installPlayStore registers a handler for the market link before the tap, so the store
        // intent can resolve.
        login("1.0.1", "3", "com.android.vending");
        String link = app.installPlayStore();
        Dialog dialog = updateDialog();
        // In forced mode a single tap both opens the store and exits with status 0.
        assertEquals(Integer.valueOf(0), GameHarness.exitStatusOf(() -> dialog.findViewById(IdRes.gw_update_app).performClick()));
        Intent opened = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(link, opened.getDataString());
        assertEquals("com.android.vending", opened.getPackage());
    }

    @Test
    public void withoutAnUpdateTypeLoginGoesOn() throws Exception {
        // 1.0.1 is newer than the app, but an empty url_type shows no dialog, so the login landing
        // screen starts.
        login("1.0.1", "", APK);
        Activity screen = GameHarness.next(app.activity);
        assertEquals(MainLoginActivity.class, screen.getClass());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void initDataWithTheFloatBarButNoLogoStillInitsAndLoginGoesOn() throws Exception {
        app = new GameHarness(new StubServer());
        // The key is removed before start, so the first init response already lacks the logo.
        app.server.settings.remove("init.sdk_logo");
        app.start();
        assertTrue(MainActivity.initSuccess);
        app.playGamePage();
        assertEquals(MainLoginActivity.class, app.openLogin().getClass());
    }

    @Test
    public void updateOnlyForANewerServerVersion() {
        Context context = RuntimeEnvironment.getApplication();
        // The app is 1.0.0; parts are compared as numbers, a missing part as 0.
        assertTrue(AppUpdater.isNewerVersion(context, "1.0.1"));
        assertTrue(AppUpdater.isNewerVersion(context, "1.10"));
        assertTrue(AppUpdater.isNewerVersion(context, "2"));
        assertFalse(AppUpdater.isNewerVersion(context, "1.0.0"));
        assertFalse(AppUpdater.isNewerVersion(context, "0.9.9"));
        assertTrue(AppUpdater.isNewerVersion(context, "1.0.0.1"));
        assertFalse(AppUpdater.isNewerVersion(context, "1.0.0.0"));
        // Empty and null never count as newer, so no update is offered.
        assertFalse(AppUpdater.isNewerVersion(context, ""));
        assertFalse(AppUpdater.isNewerVersion(context, null));
    }
}
