/*
 * Checks that one SdkAppraiseScore call from the game starts Play's in-app rating flow exactly
 * once, by reading a launch counter on the ReviewManager class the tests use.
 */
package app.sdk.core;

import com.google.android.play.core.review.ReviewManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import harness.GameHarness;
import stub.server.StubServer;

import static org.junit.Assert.*;

/** The game's SdkAppraiseScore call runs Play's in-app review flow. */
@RunWith(RobolectricTestRunner.class)
public class AppReviewTest {
    GameHarness app = new GameHarness(new StubServer().set("audit.status", "0"));

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void appraiseScoreLaunchesTheReviewFlow() throws Exception {
        // launchCount is static, so it is reset before start to count only this test's launches.
        ReviewManager.launchCount = 0;
        app.start();
        app.bridge().SdkAppraiseScore("");
        GameHarness.waitFor("the review flow", () -> ReviewManager.launchCount == 1);
    }
}
