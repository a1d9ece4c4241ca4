/*
 * Turns each incoming Firebase Cloud Messaging push into a local notification. onMessageReceived
 * reads the "title" and "message" entries of the data payload, builds a notification on the
 * QUARIRA channel and posts it. Tapping the notification opens DashboardActivity.
 */
package com.quarira.Service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quarira.DashboardActivity;
import com.quarira.R;

public class FcmMessagingService extends FirebaseMessagingService {
    /**
     * On Android 8.0 and later, a notification is only shown if a channel with this ID has been
     * created.
     */
    String CHANNEL_ID = "QUARIRA";
    SharedPreferences sharedPreferences;
    String message;
    String title;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // This check only guards the log line. The notification below is still built when the data
        // payload is empty, in which case title and message are both null.
        if (remoteMessage.getData().size() > 0) {
            Log.d("TAG", "From: " + "FcmMessagingService" + remoteMessage.getFrom());
        }

        // With the id fixed at 0, notifications differ only by their tag. Two pushes with the same
        // title and message therefore share one slot, and the later one replaces the earlier.
        int notificationId = 0;
        sharedPreferences = getSharedPreferences("DataSaved", Context.MODE_PRIVATE);
        message = remoteMessage.getData().get("message");
        title = remoteMessage.getData().get("title");
        // The intent carries no extras, so the dashboard opens the same way for every push.
        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_logo_v2)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setColor(getResources().getColor(R.color.color))
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intent, 0))
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setNumber(0)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true);
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(getApplicationContext());
        // Tagged with its text, so a new push does not replace an unread one.
        mNotificationManager.notify(title + message, notificationId, notificationBuilder.build());

    }
}
