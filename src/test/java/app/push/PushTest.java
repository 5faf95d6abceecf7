/*
 * Builds FirebaseMessageService through Robolectric and feeds it RemoteMessages; receive then
 * idles the main looper so any posting or permission flow finishes before the assertions. With
 * POST_NOTIFICATIONS granted, tests check a notification's channel, text and icon, and that a
 * message with no title or body posts nothing. Another test checks that the FCM token is sent as
 * message_token with the login verify request. With the permission denied, a test checks the
 * request with code 20011 and the rationale after a refusal. It then checks that the rationale is
 * not shown again until the startTime stored in permissionInfo.txt is more than a week old.
 */
package app.push;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.mivivan.myapplication.R;
import com.mivivan.myapplication.push.FirebaseMessageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.HashMap;

import app.game.sdk.utils.FileStore;
import harness.GameHarness;
import stub.server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** A Firebase message becomes a notification once POST_NOTIFICATIONS is granted; the FCM token goes with login verify. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * An array because granting, denying and permission requests all take arrays.
     */
    private static final String[] POST = {Manifest.permission.POST_NOTIFICATIONS};
    private final StubServer server = new StubServer();
    private final GameHarness app = new GameHarness(server);
    private Application application;

    @Before
    public void setUp() throws Exception {
        app.start();
        application = app.activity.getApplication();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private void receive(String title, String body) {
        Robolectric.buildService(FirebaseMessageService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", "m1", null, 0, new HashMap<String, String>(), title, body));
        // Handling reaches the main looper, so it is run here before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aMessageIsPostedOnChannel1WithTheLauncherIconOncePermitted() {
        shadowOf(application).grantPermissions(POST);
        receive("Daily reward", "Your chest is ready");
        // The notification posted with id 0.
        Notification n = shadowOf(notifications()).getNotification(0);
        assertEquals("channel_1", n.getChannelId());
        assertEquals("Daily reward", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your chest is ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.mipmap.ic_launcher, n.getSmallIcon().getResId());
    }

    @Test
    public void aDataOnlyMessageShowsNoNotification() {
        shadowOf(application).grantPermissions(POST);
        // No title and no body, as in a data-only message.
        receive(null, null);
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void theFcmTokenGoesWithLoginVerify() throws Exception {
        app.logInAs(server.createAccount("player1", "secret1"));
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The first login verify request carries the token FirebaseMessaging reports.
        assertEquals(token, server.received("/login-server/login/androidtest-h5game").get(0).params.get("message_token"));
    }

    @Test
    public void refusedPermissionIsAskedThenExplainedOnceAWeek() {
        shadowOf(application).denyPermissions(POST);
        receive("A", "first");
        ShadowActivity.PermissionsRequest asked = shadowOf(app.activity).getLastRequestedPermission();
        assertEquals(20011, asked.requestCode);
        assertArrayEquals(POST, asked.requestedPermissions);
        // Feeds the refusal back to the activity, as the system would.
        app.activity.onRequestPermissionsResult(20011, POST, new int[]{PackageManager.PERMISSION_DENIED});

        // Refused once: the next message shows the rationale, whose OK asks again.
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(POST[0], true);
        receive("B", "second");
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(application.getString(R.string.notification_rationale), shadowOf(rationale).getMessage().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A different request object means OK on the rationale asked again.
        assertNotSame(asked, shadowOf(app.activity).getLastRequestedPermission());
        assertEquals(20011, shadowOf(app.activity).getLastRequestedPermission().requestCode);

        // Remembered: not again within the week, again after it.
        receive("C", "third");
        // Still the same dialog, so no new rationale was shown.
        assertSame(rationale, ShadowAlertDialog.getLatestAlertDialog());
        // Sets startTime 8 days back (8 × 24 × 3,600,000 = 691,200,000 ms), past the week.
        FileStore.writeFile(app.activity, "/permissionInfo.txt",
                Collections.<String, Object>singletonMap("startTime", System.currentTimeMillis() - 8 * 24 * 3600000L));
        receive("D", "fourth");
        assertNotSame(rationale, ShadowAlertDialog.getLatestAlertDialog());
    }
}
