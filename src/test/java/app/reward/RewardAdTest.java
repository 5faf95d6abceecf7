/*
 * Drives rewarded ads end to end through a GameHarness whose stub server answers the audit with
 * status "0". A logged-in player asks the game bridge to watch an ad, and each test checks the
 * JavaScript the app sends back to the page. The static noFill flag decides whether ad loads fail.
 * setUp clears it before each test so that a failing-load test cannot carry over into the next
 * one.
 */
package app.reward;


import com.mivivan.sdk.ads.impl.StandInRewardAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import harness.GameHarness;
import stub.server.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Rewarded ads, from the login result through the game's SdkIncentiveAdWatch call. */
@RunWith(RobolectricTestRunner.class)
public class RewardAdTest {
    GameHarness app = new GameHarness(new StubServer().set("audit.status", "0"));

    @Before
    public void setUp() {
        StandInRewardAd.noFill = false;
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void watchingTheAdRewardsThePlayer() throws Exception {
        app.start();
        app.logInAs(app.server.createAccount("player1", "secret1"));
        // gwSupportRewardAds() is absent when no reward ad id is configured (see the last test),
        // so waiting for it puts the watch call after the ad setup.
        app.waitForJs("gwSupportRewardAds()");
        app.bridge().SdkIncentiveAdWatch("onAdReward", "{}");
        String reward = app.waitForJs("onAdReward(");
        // A reward reply must carry code 1001; the whole reply is the assertion message, so a
        // failure shows what came back.
        assertTrue(reward, reward.contains("\"code\":\"1001\""));
    }

    @Test
    public void noAdLoadedShowsNotReadyAndLoadsAgain() throws Exception {
        StandInRewardAd.noFill = true;
        app.start();
        app.logInAs(app.server.createAccount("player1", "secret1"));
        // The first load fails while noFill is true, and noFill is cleared only once pendingLoad
        // is seen, so the reload started by the watch call can fill.
        GameHarness.waitFor("the failed load", () -> RewardVideoManager.getInstance().pendingLoad);
        StandInRewardAd.noFill = false;
        app.bridge().SdkIncentiveAdWatch("onAdReward", "{}");
        GameHarness.waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(app.activity.getString(com.mivivan.myapplication.R.string.game_ad_not_ready), ShadowToast.getTextOfLatestToast());
        // The not-ready watch call both shows the toast and starts a new load, which now succeeds,
        // so the second watch call gets its onAdReward callback.
        assertTrue(RewardVideoManager.getInstance().isAdReady());
        app.bridge().SdkIncentiveAdWatch("onAdReward", "{}");
        app.waitForJs("onAdReward(");
    }

    @Test
    public void withoutRewardIdNoAdLoads() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Removing ad_reward_id from the manifest metadata before start leaves the rewarded-ad
        // manager with no ad platform.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo.metaData.remove("ad_reward_id");
        app.start();
        app.logInAs(app.server.createAccount("player1", "secret1"));
        // gwSupportSubscribe() is waited for instead, as a sign that the post-login calls have
        // gone out even though no ad support call will.
        app.waitForJs("gwSupportSubscribe()");
        app.bridge().SdkIncentiveAdWatch("onAdReward", "{}");
        GameHarness.waitFor("the watch call", () -> true);
        assertNull(RewardVideoManager.getInstance().getAdPlatform());
        for (String js : app.js()) {
            assertFalse(js, js.contains("gwSupportRewardAds") || js.contains("onAdReward("));
        }
    }
}
