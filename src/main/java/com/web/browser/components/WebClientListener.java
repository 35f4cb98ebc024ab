/*
 * Callback contract for tab and page events: most callbacks name the tab by its long id, while
 * window close and open requests pass the BaseTab itself. Permission and geolocation requests hand
 * over the platform request or callback object for the implementer to answer.
 */
package com.web.browser.components;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;

import com.web.browser.ui.widgets.BaseTab;

public interface WebClientListener {

    void onTabScreenshotSaved(long id);

    /**
     * Both the new and the previous progress value are passed, so a listener can compare them
     * without keeping its own state.
     */
    void onTabProgressChanged(long id, int newProgress, int oldProgress);

    void onTabUrlChanged(long id, String url);

    void onTabFaviconChanged(long id, String url, Bitmap favicon);

    void onTabTitleChanged(long id, String url, String title);

    void onTabSecurityChanged(long id, String url, boolean secure);

    void onWebPermissionRequested(PermissionRequest request);

    void onTabWindowClosed(BaseTab tab);

    void onTabOpenRequested(BaseTab sourceTab, Message resultMsg);

    void onGeolocationPermissionRequested(String origin, GeolocationPermissions.Callback callback);

    void onTabUrlShown(long id, String url);

    void onTabPageLoaded(long id, String url, String title);
}
