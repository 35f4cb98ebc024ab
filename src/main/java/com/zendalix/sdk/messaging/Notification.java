/*
 * show builds and posts one notification from the message bundle, then broadcasts the shown event.
 * eventIntent wraps the click and the dismissal as broadcasts to NotificationEventReceiver, which
 * calls sendEvent in turn, so every state reaches listeners through the same broadcast. On Android
 * O and later the channel is created before posting, since a channel is required there.
 */
package com.zendalix.sdk.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The "message" message: posts a notification with the "title" (the app's name when missing) and
 * "msg" keys. Its showing, click and dismissal are sent as the "notification-event" local
 * broadcast with the "state" extra "0", "1" and "2"; click and dismissal come back through
 * NotificationEventReceiver.
 */
public class Notification {

    static final String CHANNEL_ID = "com.zendalix.sdk.messages";

    public void show(Context context, Bundle bundle) {
        String title = bundle.getString("title");
        if (title == null || title.equals("")) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        String text = bundle.getString("msg", "");
        String id = bundle.getString("id");
        // A message id gives a stable number, so a second message with the same id replaces the
        // earlier notification. Without an id, the current millisecond time is cut to an int.
        int notificationId = id != null ? id.hashCode() : (int) System.currentTimeMillis();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists keeps its current settings, so this runs on
            // every message without resetting the user's choices.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }

        // An app with no icon set falls back to the system default app icon.
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(eventIntent(context, notificationId, "1"))
                .setDeleteIntent(eventIntent(context, notificationId, "2"));
        NotificationManagerCompat.from(context).notify(notificationId, builder.build());

        // "0" is sent as soon as notify has been called.
        sendEvent(context, "0");
    }

    /**
     * Sends the "notification-event" local broadcast that Reaction listens to.
     */
    static void sendEvent(Context context, String state) {
        Intent intent = new Intent("notification-event");
        intent.putExtra("state", state);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static PendingIntent eventIntent(Context context, int notificationId, String state) {
        Intent intent = new Intent(context, NotificationEventReceiver.class);
        // Each state gets its own action because PendingIntent matching ignores extras. With a
        // shared action, FLAG_UPDATE_CURRENT would let the delete intent overwrite the click
        // intent, and both would carry "2".
        intent.setAction("com.zendalix.sdk.notification_event." + state);
        intent.putExtra("state", state);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Using notificationId as the request code keeps the intents of different notifications
        // apart.
        return PendingIntent.getBroadcast(context, notificationId, intent, flags);
    }
}
