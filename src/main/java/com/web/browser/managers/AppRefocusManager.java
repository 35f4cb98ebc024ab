/*
 * Counts activities between start and stop to tell the first launch from a later return to the
 * app, and reports both through Analytics. It also records the time of each stop in Preferences.
 * It receives events only once registered as the Application's lifecycle callback.
 */
package com.web.browser.managers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;

public class AppRefocusManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Activities started and not yet stopped; zero means none is started.
     */
    private int startedCount = 0;
    /**
     * Cleared on the first counted start, so only that start is reported as a launch.
     */
    private boolean isFirstLaunch = true;

    private Analytics analytics;
    private Preferences preferences;
    private SessionManager sessionManager;

    public AppRefocusManager(Analytics analytics,
                             Preferences preferences,
                             SessionManager sessionManager) {
        this.analytics = analytics;
        this.preferences = preferences;
        this.sessionManager = sessionManager;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) { }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only a start while no other activity is started is logged: the first one in the process
        // as a launch, later ones as a refocus.
        if (startedCount++ == 0) {
            if (isFirstLaunch) {
                isFirstLaunch = false;
                analytics.logEvent(AnalyticsEventKey.APP_LAUNCH, AnalyticsEventValue.APP_LAUNCH);
            } else {
                analytics.logEvent(AnalyticsEventKey.APP_LAUNCH, AnalyticsEventValue.APP_REFOCUS);
                Logger.info("App gained focus", "LIFECYCLE", Logger.Level.DEFAULT);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) {
        // The > 0 guard keeps the count from going negative when a stop has no matching start, as
        // for an activity started before registration. Example: A starts (launch), B starts, A
        // stops, then B stops, bringing the count to 0 and logging "lost focus". When A starts
        // again, a refocus is logged.
        if (startedCount > 0 && --startedCount == 0) {
            Logger.info("App lost focus", "LIFECYCLE", Logger.Level.DEFAULT);
        }
        // The close time is written on every stop, even when another activity is still started.
        preferences.setAppCloseTime(System.currentTimeMillis());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }
}
