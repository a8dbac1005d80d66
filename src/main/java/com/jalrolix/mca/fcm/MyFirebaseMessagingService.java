/*
 * Turns each incoming push message into a notification whose tap starts SplashActivity with the
 * FROM_NOTIFY extra. Title and text come from the message's notification part when it has one,
 * otherwise from the data keys title and message, with the app name as the fallback title.
 * createNotificationChannel is public and static so other code can register the channel too; it
 * also runs before each notification.
 */
package com.jalrolix.mca.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalrolix.mca.R;
import com.jalrolix.mca.activity.SplashActivity;

/**
 * Shows each push message as a notification; a tap on it opens the service's messages.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static final String CHANNEL_ID = "mca_notify";
    /**
     * Incremented before each notify, so ids start at 1 and each notification gets its own id
     * instead of replacing the last; being static, it restarts with the process.
     */
    private static int notificationId;

    public static void createNotificationChannel(Context context) {
        // Notification channels exist only from Android 8.0 (API 26).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notify_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("message");
        // The notification part replaces both data values, even when one of its fields is null.
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }
        // Only the title gets a fallback; the body may stay null.
        if (title == null) {
            title = getString(R.string.app_name);
        }

        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("FROM_NOTIFY", true);
        // NEW_TASK is needed to start an activity from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every notification uses request code 0, so they all share one PendingIntent, whose
        // extras FLAG_UPDATE_CURRENT replaces.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        createNotificationChannel(this);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(++notificationId, builder.build());
    }
}
