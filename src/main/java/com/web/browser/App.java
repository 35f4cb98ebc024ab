/*
 * Sets up the application process. It applies a stored or device language before resources load,
 * starts crash reporting and runs storage migrations. It then builds the dependency graph, injects
 * its own fields, and reapplies the preferred language at startup and on each configuration
 * change. The static instance is assigned at the start of onCreate, so anything reading it earlier
 * gets null.
 */
package com.web.browser;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.web.browser.di.components.AppComponent;
import com.web.browser.di.components.DaggerAppComponent;
import com.web.browser.di.modules.ApiModule;
import com.web.browser.di.modules.AppModule;
import com.web.browser.di.modules.DataModule;
import com.web.browser.di.modules.NetworkModule;
import com.web.browser.di.modules.TabModule;
import com.web.browser.managers.AppRefocusManager;
import com.web.browser.managers.Logger;
import com.web.browser.managers.Preferences;
import com.web.browser.utils.LocaleUtils;
import com.web.browser.utils.MigrationHelper;

import dagger.internal.Preconditions;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

import javax.inject.Inject;

public class App extends Application {

    @Inject
    AppRefocusManager refocusManager;

    @Inject
    public Preferences preferences;

    public AppComponent appComponent;
    private static App instance;

    public Locale locale;

    @Override
    protected void attachBaseContext(Context base) {
        // Captured before the base context is wrapped, because it is the fallback language below;
        // onConfigurationChanged later overwrites it.
        locale = Locale.getDefault();

        // Read straight from shared preferences because injection has not run yet at this point,
        // so the Preferences field is still null.
        SharedPreferences sp = base.getSharedPreferences("browser_preferences", Context.MODE_PRIVATE);
        String lang = sp.getString("language", "");

        // An empty value or "eng" falls back to the device language captured above. For example,
        // "de" wraps the context in German, while "eng" on a French device yields French.
        if(!TextUtils.isEmpty(lang) && !lang.equals("eng")){
            super.attachBaseContext(LocaleUtils.setLocale(base, lang));
        } else {
            super.attachBaseContext(LocaleUtils.setLocale(base, locale.getLanguage()));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        CrashlyticsCore core = new CrashlyticsCore.Builder().disabled(false).build();

        Fabric.with(this, new Crashlytics.Builder().core(core).build());

        // Migrations run before the component is built, so the data sources the graph creates see
        // migrated storage.
        MigrationHelper.migrateDatabase(this);
        MigrationHelper.migrateTabsCache();
        MigrationHelper.migrateCacheDir(this);
        MigrationHelper.migrateFilesToHistory(this);

        // Modules that are not set explicitly are filled with default instances below.
        DaggerAppComponent.Builder builder = DaggerAppComponent.newBuilder();
        builder.appModule = Preconditions.checkNotNull(new AppModule(this));
        builder.tabModule = Preconditions.checkNotNull(new TabModule());
        if (builder.appModule == null) {
            throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
        }
        if (builder.dataModule == null) {
            builder.dataModule = new DataModule();
        }
        if (builder.tabModule == null) {
            builder.tabModule = new TabModule();
        }
        if (builder.networkModule == null) {
            builder.networkModule = new NetworkModule();
        }
        if (builder.apiModule == null) {
            builder.apiModule = new ApiModule();
        }
        appComponent = new DaggerAppComponent(builder, (byte) 0);
        // Fills refocusManager and preferences; preferences must be set before the setLocale call
        // below uses it.
        appComponent.inject(this);

        Logger.info("App initialized", "LIFECYCLE", Logger.Level.DEFAULT);

        LocaleUtils.setLocale(this, preferences.getLanguage());
    }

    /**
     * Returns null until onCreate has run.
     */
    public static App getInstance() {
        return instance;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the field in step with the new configuration, although the language applied next
        // is still the stored preference.
        locale = newConfig.locale;

        LocaleUtils.setLocale(this, preferences.getLanguage());
    }
}
