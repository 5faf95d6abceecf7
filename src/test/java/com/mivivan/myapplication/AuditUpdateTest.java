/*
 * Checks the update prompt that follows the audit answer. The stub server is given an update type,
 * URL and version, the game page plays its start to request the audit, and the tests click through
 * the resulting dialog. Type "1" downloads the APK with DownloadManager and starts an install when
 * the download completes. Type "3" opens the store package and exits, and types "0" and "4" show
 * no dialog. The last test calls isUpdateAvailable directly to pin down version comparison.
 */
package com.mivivan.myapplication;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import harness.GameHarness;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app update that the audit answer asks for (updateSwitch=true in appinfo.properties). */
@RunWith(RobolectricTestRunner.class)
public class AuditUpdateTest {
    static final String APK = "http://127.0.0.1:18321/game/androidtest-h5game/update.apk";
    /**
     * Built per test in auditAnswer, which is why tearDown checks it for null.
     */
    GameHarness app;

    @After
    public void tearDown() {
        if (app != null) app.stop();
    }

    /** Starts the app with this audit answer and plays the game page's start, which asks for it. */
    private void auditAnswer(String type, String url, String version) throws Exception {
        // A fresh harness and stub server on each call let one test try several answers, as the
        // loop below does.
        app = new GameHarness(new StubServer().set("audit.update_type", type)
                .set("audit.update_url", url).set("audit.update_version", version));
        app.start();
        app.playGamePage();
        // Waiting for auditState in the sent JavaScript marks that the audit answer was handled
        // before any dialog is looked for.
        app.waitForJs("auditState");
    }

    private AlertDialog updateDialog() {
        GameHarness.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void clickOk(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted before the caller checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadTypeDownloadsAndInstallsOnCompletion() throws Exception {
        auditAnswer("1", APK, "1.0.1");
        clickOk(updateDialog());
        DownloadManager dm = (DownloadManager) app.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // ApkGenX.downloadId holds the id of the enqueued request. The test uses it both to find
        // the request and to name it in the completion broadcast.
        DownloadManager.Request request = shadowOf(dm).getRequest(ApkGenX.downloadId);
        assertEquals(APK, shadowOf(request).getUri().toString());

        // Marking the request successful before the broadcast is what lets the receiver treat the
        // download as finished. The receiver then starts the installer, and the code exits with
        // status 0.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(Integer.valueOf(0), GameHarness.exitStatusOf(() -> {
            app.activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, ApkGenX.downloadId));
            shadowOf(Looper.getMainLooper()).idle();
        }));
        Intent install = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent carries the downloaded file's URI as DownloadManager reports it,
        // typed as an APK.
        assertEquals(dm.getUriForDownloadedFile(ApkGenX.downloadId), install.getData());
    }

    @Test
    public void storeTypeOpensTheStoreAndExits() throws Exception {
        auditAnswer("3", "com.android.vending", "1.0.1");
        // installPlayStore returns the link that the store intent is expected to open.
        String link = app.installPlayStore();
        AlertDialog dialog = updateDialog();
        assertEquals(Integer.valueOf(0), GameHarness.exitStatusOf(() -> clickOk(dialog)));
        Intent opened = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(link, opened.getDataString());
        assertEquals("com.android.vending", opened.getPackage());
    }

    @Test
    public void typesOutsideOneToThreeShowNoDialog() throws Exception {
        for (String type : new String[] {"0", "4"}) {
            auditAnswer(type, APK, "1.0.1");
            // No dialog is expected, so there is nothing to wait for. A short sleep and a looper
            // idle give a wrong dialog the chance to appear before the null check.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull("update_type " + type, ShadowAlertDialog.getLatestAlertDialog());
            // Each harness is stopped before the next type builds a new one.
            app.stop();
        }
    }

    @Test
    public void updateOnlyForANewerReleaseVersion() {
        Context context = RuntimeEnvironment.getApplication();
        // The app is 1.0.0; parts are compared as numbers, up to the shorter version's length.
        assertTrue(ApkGenX.isUpdateAvailable(context, "1.0.1", false));
        assertTrue(ApkGenX.isUpdateAvailable(context, "1.10.0", false));
        assertTrue(ApkGenX.isUpdateAvailable(context, "2", false));
        assertFalse(ApkGenX.isUpdateAvailable(context, "1.0.0", false));
        assertFalse(ApkGenX.isUpdateAvailable(context, "0.9.9", false));
        assertFalse(ApkGenX.isUpdateAvailable(context, "1.0.0.1", false));
        // An empty or null version never counts as an update.
        assertFalse(ApkGenX.isUpdateAvailable(context, "", false));
        assertFalse(ApkGenX.isUpdateAvailable(context, null, false));
    }
}
