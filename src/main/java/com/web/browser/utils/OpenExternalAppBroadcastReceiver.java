/*
 * Logs the app the user picked in the system chooser, together with the action the sender
 * attached.
 */
package com.web.browser.utils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.web.browser.managers.Logger;

/**
 * Told by the system chooser which app the user picked for an intent sent by
 * DeviceUtils.openWithChooser; the pick is logged.
 */
public class OpenExternalAppBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The chosen component can be absent, and then it is logged as UNKNOWN; "action" is an
        // extra set by the sender of the chooser callback, not by the system.
        ComponentName component = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        Logger.info("Open intent with external app.intentAction=" + intent.getStringExtra("action")
                + " app=" + (component != null ? component.flattenToShortString() : "UNKNOWN"));
    }
}
