/*
 * Forwards analytics events to a lazily created Reaction client and writes every event to the
 * local log. Remote config supplies the sender id and app key for that client. It also supplies
 * the reaction level that caps which events are forwarded. The level is read in the constructor
 * and afterwards only through reloadReactionLevel.
 */
package com.web.browser.managers;

import com.zendalix.sdk.Reaction;
import com.web.browser.App;
import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;

public class AnalyticsManager implements Analytics {
    SessionManager sessionManager;
    /**
     * Volatile so that the double-checked lock in getReaction publishes a fully set-up instance to
     * other threads.
     */
    private volatile Reaction reaction;
    private int reactionLevel;

    public AnalyticsManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;

        reactionLevel = sessionManager.getRemoteConfig().getInteger("settings/reactionLevel");
    }

    private Reaction getReaction() {
        if (reaction == null) {
            synchronized (this) {
                // The second check inside the lock keeps two threads from both initializing the
                // client.
                if (reaction == null) {
                    String senderId = sessionManager
                            .getRemoteConfig()
                            .getString("settings/gcmSenderID", "");

                    String appKey = sessionManager
                            .getRemoteConfig()
                            .getString("settings/reactionAppKey", "");

                    Reaction newReaction = Reaction.initialize(App.getInstance(), senderId, appKey);
                    newReaction.setTokenListener(new Reaction.TokenListener() {
                        @Override
                        public void onTokenReady() {
                            Logger.info("Analytics registration succeed", "ANALYTICS");
                        }

                        @Override
                        public void onTokenRequest() {
                            Logger.warn("Analytics registration failed", "ANALYTICS");
                        }
                    });
                    // Assigned before the notification listener is installed. Its callbacks call
                    // logEvent, so they find the client already set and do not re-enter
                    // initialization.
                    reaction = newReaction;

                    Reaction.setNotificationListener(new Reaction.NotificationListener() {
                        @Override
                        public void onNotificationReceived(String trackingId) {
                            Logger.info("Notification open id:" + trackingId, "ANALYTICS");
                            logEvent(AnalyticsEventKey.PUSH_NOTIF, AnalyticsEventValue.PUSH_NOTIF_OPEN);
                        }

                        @Override
                        public void onNotificationDismissed(String trackingId) {
                            Logger.info("Notification dismiss id:" + trackingId, "ANALYTICS");
                            logEvent(AnalyticsEventKey.PUSH_NOTIF, AnalyticsEventValue.PUSH_NOTIF_DISMISS);
                        }

                        @Override
                        public void onNotificationClicked(String trackingId) {
                            Logger.info("Notification click id:" + trackingId, "ANALYTICS");
                            logEvent(AnalyticsEventKey.PUSH_NOTIF, AnalyticsEventValue.PUSH_NOTIF_CLICK);
                        }
                    });
                }
            }
        }

        return reaction;
    }

    @Override
    public void reloadReactionLevel() {
        // Needed after remote config changes; otherwise the level read in the constructor stays in
        // force.
        reactionLevel = sessionManager.getRemoteConfig().getInteger("settings/reactionLevel");
    }

    @Override
    public void logEvent(AnalyticsEventKey category, AnalyticsEventValue event) {
        logEventWithSuffix(category, event, "");
    }

    @Override
    public void logEventWithSuffix(AnalyticsEventKey category, AnalyticsEventValue event, String suffix) {
        // Events whose argCount exceeds the level are only logged locally. Example: level 2 and
        // argCount 3 is not sent and is logged as "Analytics Event(3): key.value" with the suffix
        // appended. argCount 1 prints no count.
        if (event.argCount <= reactionLevel) {
            getReaction().reportEvent(category.name().toLowerCase(),
                    event.name().toLowerCase() + suffix);
        }

        Logger.info("Analytics Event" + ((event.argCount == 1) ? "" : "(" + event.argCount + ")")
                + ": " + category.name().toLowerCase() + '.' + event.name().toLowerCase() + suffix, "ANALYTICS");
    }
}
