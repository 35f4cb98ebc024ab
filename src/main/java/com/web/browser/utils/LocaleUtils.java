/*
 * Applies a chosen language across the process: it sets the JVM default locale and rewrites the
 * resource configuration of the given context. It also returns a context built for that language.
 * setLocale must run before views read strings, for example from attachBaseContext, and
 * getEffectiveLanguage reads the result back from the application's resources.
 */
package com.web.browser.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.web.browser.App;

import java.util.Locale;

/**
 * Applies the language chosen in the settings to the app's resources.
 */
public class LocaleUtils {

    /**
     * Makes the language the default locale and applies it to the resources of the given context
     * in place. Returns a context localized to it, for attachBaseContext.
     */
    public static Context setLocale(Context context, String language) {
        // An empty or null language leaves the system language untouched and returns the same
        // context.
        if (TextUtils.isEmpty(language)) {
            return context;
        }
        // Only a language code is given, so the locale has no country; for example "pt" gives
        // plain Portuguese, not a regional variant.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        // The current configuration is copied and then changed, so only the locale differs from
        // what the resources already use.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17 a separate context carries the new configuration; older versions rely
            // only on the in-place update above.
            return context.createConfigurationContext(configuration);
        }
        return context;
    }

    /** The language the app's resources are shown in, e.g. "de". */
    public static String getEffectiveLanguage() {
        return App.getInstance().getResources().getConfiguration().locale.getLanguage();
    }
}
