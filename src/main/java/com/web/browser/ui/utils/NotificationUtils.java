/*
 * Posts and removes notifications for file downloads. Every builder comes from createBuilder,
 * which on Android O and later creates the low-importance downloads channel on first use. A
 * download moves from started, with a moving bar, through progress updates to error or completed.
 * A call with the same id replaces the earlier notification, and only the started and progress
 * states are ongoing. Only the completed notification has a tap action; cancel removes a
 * notification by id.
 */
package com.web.browser.ui.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.web.browser.App;
import com.web.browser.network.models.DownloadData;
import com.web.browser.utils.IntentUtils;

import iron.web.jalepano.browser.R;

/**
 * Download notifications, one per download, keyed by the download's notification id.
 */
public class NotificationUtils {
    /**
     * Used both to look up or create the channel and for every builder, so all these notifications
     * share one channel.
     */
    private static final String DOWNLOADS_CHANNEL_ID = "downloads";

    /**
     * setProgress(100, 0, true) shows a moving bar with no percentage. setOngoing keeps the user
     * from dismissing it while the download runs.
     */
    public static void showDownloadStarted(NotificationManager notificationManager, DownloadData data) {
        notificationManager.notify(data.notificationId, createBuilder(notificationManager)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(data.fileName)
                .setContentText(App.getInstance().getString(R.string.notification_download_started))
                .setProgress(100, 0, true)
                .setOngoing(true)
                .build());
    }

    /**
     * data.progress is read as a percent of 100: 42 shows "42%" and a bar at 42/100. Values
     * outside 0..100 are passed on unchecked. setOnlyAlertOnce stops each repost from alerting
     * again.
     */
    public static void updateDownloadProgress(NotificationManager notificationManager, DownloadData data) {
        notificationManager.notify(data.notificationId, createBuilder(notificationManager)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(data.fileName)
                .setContentText(data.progress + "%")
                .setProgress(100, data.progress, false)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .build());
    }

    /**
     * Posted under the same notification id, so it replaces the ongoing progress notification with
     * one that is not ongoing.
     */
    public static void showDownloadError(NotificationManager notificationManager, DownloadData data) {
        notificationManager.notify(data.notificationId, createBuilder(notificationManager)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(data.fileName)
                .setContentText(App.getInstance().getString(R.string.notification_download_failed))
                .setAutoCancel(true)
                .build());
    }

    /**
     * Tapping the notification opens the file with an app for its type.
     */
    public static void showDownloadCompleted(NotificationManager notificationManager, int id,
                                             String title, String fileName, Uri fileUri) {
        // The id is also the PendingIntent request code, so each download id gets its own intent.
        // FLAG_UPDATE_CURRENT refreshes the intent's extras when an id is reused, and
        // FLAG_IMMUTABLE keeps receivers from changing the intent.
        PendingIntent contentIntent = PendingIntent.getActivity(App.getInstance(), id,
                IntentUtils.createOpenFileIntent(fileName, fileUri),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notificationManager.notify(id, createBuilder(notificationManager)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(fileName)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
    }

    /**
     * Looks up the NotificationManager itself, unlike the other methods, so callers need no
     * manager.
     */
    public static void cancel(int id) {
        NotificationManager notificationManager = (NotificationManager) App.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    private static NotificationCompat.Builder createBuilder(NotificationManager notificationManager) {
        // NotificationChannel exists only from API 26, so the version check must come first. The
        // null check means the channel is created only when it is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannel(DOWNLOADS_CHANNEL_ID) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(DOWNLOADS_CHANNEL_ID,
                    App.getInstance().getString(R.string.notification_channel_downloads),
                    NotificationManager.IMPORTANCE_LOW));
        }
        // Below O the compat builder ignores the channel id.
        return new NotificationCompat.Builder(App.getInstance(), DOWNLOADS_CHANNEL_ID);
    }
}
