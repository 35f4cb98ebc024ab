/*
 * Opens links from messages in whatever app the system picks.
 */
package com.zendalix.sdk.messaging;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Actions of the "url" message.
 */
public class ActionManager {

    /**
     * Opens the url with a VIEW intent, in a new task. Nothing happens without a url or an app
     * that handles it.
     */
    public static void openUrl(Context context, String url) {
        if (url == null || url.equals("")) {
            return;
        }
        // Uri.parse does not check the url; a scheme that no app handles ends in the catch below.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is needed because the context may be a service or receiver rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app can open the url.
        }
    }
}
