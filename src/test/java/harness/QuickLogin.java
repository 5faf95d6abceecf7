package harness;

import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/**
 * A returning player: an account on the server stand-in whose session the SDK kept from an earlier
 * login, so the game's login call logs in at once (GWSDK quick login, then the shell's login verify).
 */
public final class QuickLogin {
    private QuickLogin() {
    }

    /** Before GameHarness.start: keeps a session of a new account where the SDK stores it. */
    public static StubServer.Account storeSession(StubServer server, String name) {
        StubServer.Account account = server.createAccount(name, "secret1");
        RuntimeEnvironment.getApplication().getSharedPreferences("GWSDKSharedPreferences", 0).edit()
                .putString("sdkSession", server.openSession(account)).commit();
        return account;
    }

    /** After start: the game page's start and login calls; returns the login result the game gets. */
    public static String login(GameHarness app) {
        app.playGamePage();
        app.bridge().login("onLogin", "{}");
        return app.waitForJs("EnterGame(");
    }
}
