/*
 * Supplies application-wide managers through static provider methods, most of them marked
 * @Singleton. The providers build on each other: Preferences and DBStorage feed SessionManager,
 * whose remote config then configures SchemeManager, Analytics and LogsHolder. TabsManager
 * combines storage, session, history and preferences. provideAppRefocusListener also registers the
 * manager it builds with the Application, on top of returning it.
 */
package com.web.browser.di.modules;

import android.app.Application;
import android.text.TextUtils;

import com.web.browser.db.DBStorage;
import com.web.browser.managers.ActivityMediator;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.AnalyticsManager;
import com.web.browser.managers.AppRefocusManager;
import com.web.browser.managers.DialogManager;
import com.web.browser.managers.HistoryManager;
import com.web.browser.managers.ImageLoader;
import com.web.browser.managers.LogsHolder;
import com.web.browser.managers.LogsManager;
import com.web.browser.managers.PicassoImageLoader;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.PreferencesManager;
import com.web.browser.managers.ReportManager;
import com.web.browser.managers.SchemeManager;
import com.web.browser.managers.SearchManager;
import com.web.browser.managers.SearchManagerImpl;
import com.web.browser.managers.SessionManager;
import com.web.browser.managers.SessionManagerImpl;
import com.web.browser.managers.SuggestionManager;
import com.web.browser.managers.TabsManager;
import com.web.browser.managers.WebPermissionManager;
import com.web.browser.network.ApiService;

import javax.inject.Singleton;

/**
 * Module providing some managers
 */

public class DataModule {

    @Singleton
    public static ImageLoader provideImageLoader(Application application) {
        // Uses the Application rather than an Activity context, so the singleton loader is not
        // tied to any one screen.
        return new PicassoImageLoader(application);
    }

    @Singleton
    public static ActivityMediator provideActivityMediator() {
        return new ActivityMediator();
    }

    @Singleton
    public static Preferences providePreferences(Application application) {
        return new PreferencesManager(application);
    }

    @Singleton
    public static HistoryManager provideHistoryManager(DBStorage storage, WebPermissionManager webPermissionManager) {
        return new HistoryManager(storage, webPermissionManager);
    }

    @Singleton
    public static SessionManager provideSessionManager(DBStorage storage, Preferences preferences) {
        // This singleton SessionManagerImpl is the instance that the search, scheme, tabs,
        // analytics, refocus and logs providers receive.
        return new SessionManagerImpl(storage, preferences);
    }

    @Singleton
    public static SearchManager provideSearchManager(Preferences preferences,
                                              SessionManager sessionManager) {
        return new SearchManagerImpl(preferences, sessionManager);
    }

    @Singleton
    public static SchemeManager provideSchemeManager(SessionManager sessionManager,
                                              DialogManager dialogManager) {
        // Only the remote config object obtained here is passed on; SchemeManager does not receive
        // the SessionManager itself.
        return new SchemeManager(sessionManager.getRemoteConfig(), dialogManager);
    }

    @Singleton
    public static TabsManager provideTabsManager(DBStorage storage, SessionManager sessionManager,
                                          HistoryManager historyManager, Preferences preferences) {
        return new TabsManager(storage, sessionManager, historyManager, preferences);
    }

    public static SuggestionManager provideSuggestionManager(ApiService apiService, SearchManager searchManager) {
        return new SuggestionManager(apiService, searchManager);
    }

    @Singleton
    public static Analytics provideAnalytics(SessionManager sessionManager) {
        return new AnalyticsManager(sessionManager);
    }

    // AppRefocusManager will automatically register to receive activity lifecycle callbacks
    public static AppRefocusManager provideAppRefocusListener(Application application,
                                                       Analytics analytics,
                                                       Preferences preferences,
                                                       SessionManager sessionManager) {
        AppRefocusManager appRefocusManager = new AppRefocusManager(analytics, preferences, sessionManager);
        // Each call registers one more callback with the Application. Every registered instance
        // keeps its own start count and logs its own launch events.
        application.registerActivityLifecycleCallbacks(appRefocusManager);
        return appRefocusManager;
    }

    @Singleton
    public static LogsHolder provideLogsHolder(SessionManager sessionManager, Preferences preferences) {
        boolean isLogsEnabled;

        // TextUtils.isEmpty treats null and empty alike, so logs are on whenever no last update
        // result is stored. Once a result exists, the remote config key decides, with false passed
        // as the fallback. Example: stored result empty gives true whatever the config says;
        // stored result non-empty and key absent gives false.
        if (TextUtils.isEmpty(preferences.getLastUpdateResult())) {
            isLogsEnabled = true;
        } else {
            isLogsEnabled = sessionManager.getRemoteConfig().getBoolean("settings/allowReportProblem", false);
        }

        return new LogsManager(isLogsEnabled);
    }

    @Singleton
    public static ReportManager provideReportManager() {
        return new ReportManager();
    }


}
