/*
 * Clears or persists the web views' cookies using the calls each Android version offers.
 */
package com.web.browser.managers;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.web.browser.App;

/**
 * Clears and persists the web views' cookies; from Lollipop through CookieManager, before it
 * through the older CookieSyncManager.
 */
public class CookieSyncManagerHelper {

    @SuppressWarnings("deprecation")
    public static void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A null callback means the removal runs without reporting completion; flush() then
            // writes the emptied store to disk.
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            // Before Lollipop, CookieSyncManager must exist before CookieManager changes are
            // synced; createInstance makes it if needed, and the final sync() pushes the removals
            // to storage.
            CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
            syncManager.startSync();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            syncManager.stopSync();
            syncManager.sync();
        }
    }

    /** Writes the cookies held in memory to storage. */
    @SuppressWarnings("deprecation")
    public static void sync() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            // The application context is used, so sync() needs no Context from the caller.
            CookieSyncManager.createInstance(App.getInstance()).sync();
        }
    }
}
