/*
 * Registers a recording Firebase tracker with the SDK after login. It then drives the activity
 * through pause, resume, pause, stop and destroy, and checks that each lifecycle call reaches the
 * tracker in that order. Before destroy it fakes a partly written main.js: a file listed in
 * BaseActivity.downloadingFiles and saved as the game version. Destroy must delete that file and
 * clear the saved version to an empty string.
 */
package com.mivivan.myapplication;

import android.content.Context;

import com.mivivan.sdk.GWSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.game.sdk.GameHelper;
import gc1.zzg.ycz.analytics.AnalyticsPlatform;
import gc1.zzg.ycz.analytics.FirebaseTracker;
import harness.GameHarness;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Lifecycle: pause, resume, stop and destroy reach the SDK; partial downloads go on destroy. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    private final StubServer server = new StubServer();
    private final GameHarness app = new GameHarness(server);

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void pauseResumeStopAndDestroyReachTheSdkAndDestroyDropsPartialDownloads() throws Exception {
        app.start();
        app.logInAs(server.createAccount("erin", "secret6"));
        List<String> calls = new ArrayList<>();
        GWSDK.getInstance().registerListener(AnalyticsPlatform.Firebase, new FirebaseTracker() {
            @Override
            public void onResume(Context context) {
                calls.add("resume");
            }

            @Override
            public void onPause(Context context) {
                calls.add("pause");
            }

            @Override
            public void onStop(Context context) {
                calls.add("stop");
            }

            @Override
            public void onDestroy(Context context) {
                calls.add("destroy");
            }
        });
        // This first pause and resume are recorded too, giving the leading pause and resume in the
        // expected list.
        app.controller.pause().resume(); // the float button's part: FloatWindowTest

        // main.js half downloaded when the game closes
        File partial = new File(app.activity.getCacheDir(), "client/1.0.0/en_main.js");
        partial.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(partial)) {
            // The file holds 100 bytes, while the download entry below records 1000 for its path.
            out.write(new byte[100]);
        }
        // The saved version points at the partial file, so clearing it on destroy is checked
        // together with the deletion.
        GameHelper.saveGameVersion(app.activity, "gameVer", "client/1.0.0/en_main.js");
        HashMap<String, Integer> download = new HashMap<>();
        download.put(partial.getPath(), 1000);
        BaseActivity.downloadingFiles.add(download);

        app.controller.pause().stop().destroy();
        assertEquals(Arrays.asList("pause", "resume", "pause", "stop", "destroy"), calls);
        assertFalse(partial.exists());
        assertEquals("", GameHelper.getGameVersionPref(app.activity, "gameVer"));
    }
}
