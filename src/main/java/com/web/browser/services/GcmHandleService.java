package com.web.browser.services;

import android.os.Bundle;

import com.zendalix.sdk.gcm.GcmMessageHandler;
import com.web.browser.App;
import com.web.browser.managers.Analytics;
import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;

import javax.inject.Inject;

public class GcmHandleService extends GcmMessageHandler {
    @Inject
    Analytics analytics;

    /**
     * Injection happens only here, for a message with a non-null type, so analytics is unset until
     * then. A type of "message" is tracked as "system". Every non-null bundle reaches super.onMessageReceived,
     * with or without a type.
     */
    @Override
    public final void onMessageReceived(final String from, final Bundle data) {
        if (data != null) {
            if (data.containsKey("type")) {
                String type = data.getString("type");
                if (type != null) {
                    App.getInstance().appComponent.inject(this);
                    analytics.logEventWithSuffix(AnalyticsEventKey.PUSH_NOTIF,
                            AnalyticsEventValue.PUSH_NOTIF_RECEIVE_,
                            type.equals("message") ? "system" : type);
                }
            }
            super.onMessageReceived(from, data);
        }
    }
}
