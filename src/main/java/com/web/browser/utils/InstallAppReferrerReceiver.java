/*
 * Handles a broadcast carrying a "referrer" extra: stores the value in Preferences, then passes
 * the injected managers to TrackingManager.processReferrer. The fields stay null until the app
 * component fills them at the start of onReceive.
 */
package com.web.browser.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.web.browser.App;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.SessionManager;
import com.web.browser.managers.TrackingManager;
import com.web.browser.network.ApiService;

import javax.inject.Inject;

/**
 * The host may create this receiver before the app's graph exists, so dependencies are injected
 * when a broadcast arrives.
 */
public class InstallAppReferrerReceiver extends BroadcastReceiver {

    @Inject
    Preferences preferences;

    @Inject
    SessionManager sessionManager;

    @Inject
    Analytics analytics;

    @Inject
    ApiService apiService;


    @Override
    public void onReceive(Context context, Intent intent) {
        App.getInstance().appComponent.inject(this);
        // Broadcasts without extras or without the key are ignored. The referrer is stored before
        // processReferrer, which reads the same preferences.
        if (intent != null && (intent.getExtras() != null) && intent.hasExtra("referrer")) {
            preferences.setReferrer(intent.getExtras().getString("referrer"));
            TrackingManager.processReferrer(preferences, sessionManager, analytics, apiService);
        }
    }
}
