package harness;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.sdk.GameConfig;
import stub.server.StubServer;

/**
 * The start command (README): MainActivity launched in Robolectric with the server stand-in
 * running; the game page's calls are made on the bridge as the page makes them, and what the
 * screen shows is printed. Not part of the default test run (its name is no test's).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        GameHarness app = new GameHarness(new StubServer());
        try {
            app.start();
            System.out.println("Game page loading: " + GameConfig.urlMap.get("gameUrl"));
            // Prints what the game page received before the login screen is opened.
            System.out.println("Game page gets: " + app.playGamePage());
            Activity login = app.openLogin();
            System.out.println("Screen: " + login.getClass().getSimpleName() + " ("
                    + login.getIntent().getStringExtra("activityTypeEnum") + ")");
            System.out.print(GameHarness.screenText(login.getWindow().getDecorView()));
        } finally {
            // Runs even when a step throws, so the app and server are always stopped.
            app.stop();
        }
    }
}
