/*
 * Counts started activities in one static counter. The instance that init registers raises the
 * counter in onActivityStarted and lowers it in onActivityStopped, and isForeground and
 * isBackground read it. Listeners fire only on transitions: onForeground when the count goes from
 * 0 to 1, and onBackground when it drops back to 0. Moving between two of the app's activities
 * therefore fires nothing. Only activities started after init are counted.
 */
package com.zendalix.sdk.activities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the app is in the foreground, from the activity lifecycle callbacks: the app is
 * in the foreground while at least one of its activities is started. Listeners hear each change.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onForeground();
        void onBackground();
    }

    private static Foreground instance;
    /**
     * Copy-on-write, so listeners can be added while a callback loop is iterating over the list.
     */
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private static volatile int startedActivities = 0;

    /**
     * Starts watching the application's activities; later calls do nothing.
     */
    public static synchronized void init(Application application) {
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static boolean isForeground() {
        return startedActivities > 0;
    }

    public static boolean isBackground() {
        return startedActivities == 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old value, so only the first start (0 to 1) notifies and
        // later starts only count.
        if (startedActivities++ == 0) {
            for (Listener listener : listeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The check for a count above 0 keeps it from going negative when a stop arrives for an
        // activity that started before init.
        if (startedActivities > 0 && --startedActivities == 0) {
            for (Listener listener : listeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
