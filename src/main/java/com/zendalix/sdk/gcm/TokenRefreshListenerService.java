/*
 * Starts the registration again whenever the token is refreshed.
 */
package com.zendalix.sdk.gcm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Play services asks for a new token: the registration runs again with the stored app key and
 * sender id, and sends the new token with the old one.
 */
public class TokenRefreshListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Preferences that are missing become empty strings. The "refresh" extra marks this run as
        // a token refresh for RegistrationIntentService.
        startService(new Intent(this, RegistrationIntentService.class)
                .putExtra("dev_key", preferences.getString("com.zendalix.sdk.app_key", ""))
                .putExtra("gcm_sender_id", preferences.getString("com.zendalix.sdk.gcm", ""))
                .putExtra("refresh", true));
    }
}
