/*
 * Handles each incoming push message. Internal messages are tracked as events, and a store_backup
 * flag promotes the saved backup token to the active token. Every message is then passed to
 * MessageManager, after its static context is set.
 */
package com.zendalix.sdk.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GcmListenerService;
import com.zendalix.sdk.MessageManager;
import com.zendalix.sdk.utils.AtomUtils;

public class GcmMessageHandler extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        Context context = getBaseContext();
        // Internal message received
        if(!bundle.getString("internal","").equals("")) {
            String msg = bundle.getString("msg","");
            String wait = bundle.getString("retry","");
            // Any non-empty internal value counts. The event name gets a "_" prefix, and retry "1"
            // passes 15 to trackEvent while any other value passes 0.
            AtomUtils.trackEvent(context, "_" + msg, "1", wait.equals("1")?15:0);
        }
        // If store backup - set the backup token to active
        if(bundle.getString("store_backup","").equals("1")) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            String backupToken = preferences.getString("com.zendalix.sdk.backup_token","");
            // With no saved backup, the active token is left unchanged.
            if (!backupToken.equals("")) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("com.zendalix.sdk.token", backupToken);
                editor.apply();
            }
        }

        // The static context must be set before handleReceivedMessage runs, since that call reads
        // shared static state.
        MessageManager.context = context;
        MessageManager.handleReceivedMessage(bundle);
    }
}
