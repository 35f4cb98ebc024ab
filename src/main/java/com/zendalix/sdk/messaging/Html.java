/*
 * Starts HtmlActivity with the page from the message bundle.
 */
package com.zendalix.sdk.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zendalix.sdk.activities.HtmlActivity;

/**
 * The "html" message: its "html" key holds the page that is shown.
 */
public class Html {

    public static void show(Context context, Bundle bundle) {
        Intent intent = new Intent(context, HtmlActivity.class);
        // A missing key gives an empty page.
        intent.putExtra("html", bundle.getString("html", ""));
        // NEW_TASK is needed because the context is not necessarily an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
