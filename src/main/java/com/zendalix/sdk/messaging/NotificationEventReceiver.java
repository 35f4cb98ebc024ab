/*
 * Forwards notification clicks and dismissals to the SDK's local broadcast and opens the app on a
 * click.
 */
package com.zendalix.sdk.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the click ("state" "1") and dismissal ("2") of a message notification and passes them
 * on as the "notification-event" local broadcast. A click also opens the app.
 */
public class NotificationEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra("state");
        Notification.sendEvent(context, state);
        // Only a click opens the app; a dismissal is just reported.
        if (state.equals("1")) {
            // This is the app's launcher activity; NEW_TASK is needed because a receiver has no
            // activity.
            Intent launchIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }
    }
}
