/*
 * Receives Firebase Cloud Messaging callbacks. Each incoming message is logged in full. When the
 * message carries a notification payload and MainActivity holds a live instance, its title and
 * body are passed on the UI thread to NotificationHelper.requestPermission. Refreshed registration
 * tokens are logged and handed to saveToken.
 */
package com.mivivan.myapplication.push;

import android.app.Activity;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.mivivan.myapplication.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.game.sdk.GameHelper;
import app.push.NotificationHelper;

public class FirebaseMessageService extends FirebaseMessagingService
{
    public static final String TAG = FirebaseMessageService.class.getSimpleName();


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);


        // getNotification() returns null for data-only messages; those have nothing to show and
        // are only logged.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        final String title = notification == null ? null : notification.getTitle();
        final String body = notification == null ? null : notification.getBody();


        GameHelper.log(TAG, "From: " + remoteMessage.getFrom() +
                "\n messageId: " + remoteMessage.getMessageId() +
                "\n messageType: " + remoteMessage.getMessageType() +
                "\n sentTime: " + remoteMessage.getSentTime() +
                "\n title: " + title +
                "\n body: " + body +
                "\n data: " + remoteMessage.getData());


        // Without a live activity reference or a notification payload the message is only logged
        // and no notification is shown.
        Activity activity = MainActivity.activityInstance;
        if (activity == null || notification == null)
        {
            return;
        }

        // Firebase delivers messages off the main thread, so the helper call is posted to the
        // activity's UI thread.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The activity is read again from MainActivity.activityInstance when the Runnable
                // runs, not taken from the local checked above.
                NotificationHelper.getInstance().requestPermission(MainActivity.activityInstance, -1, title,
                        body);
            }
        });


    }

    @Override
    public void onNewToken(String token)
    {
        GameHelper.log(TAG, "Refreshed token: " + token);

        // Firebase calls onNewToken when a token is first issued and whenever it changes, so
        // saveToken sees every new value.
        saveToken(token);


    }

    public void saveToken(String token)
    {


    }
}
