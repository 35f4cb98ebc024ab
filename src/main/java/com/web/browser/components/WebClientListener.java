package com.web.browser.components;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;

import com.web.browser.ui.widgets.BaseTab;

/**
 * Callbacks raised by a tab's web clients. Most identify the tab by its long id, while selection
 * and new-window requests pass the BaseTab itself.
 */
public interface WebClientListener {

    void onTabClosed(long id);

    void onTabScrollChanged(long id, int x, int y);

    void onTabUrlChanged(long id, String url);

    void onTabFaviconChanged(long id, String url, Bitmap favicon);

    void onTabTitleChanged(long id, String url, String title);

    void onTabSecurityChanged(long id, String url, boolean secure);

    void onWebPermissionRequested(PermissionRequest request);

    void onTabSelected(BaseTab tab);

    void onTabOpenRequested(BaseTab sourceTab, Message resultMsg);

    void onGeolocationPermissionRequested(String origin, GeolocationPermissions.Callback callback);

    void onTabPageFinished(long id, String url);

    void onTabPageStarted(long id, String url, String originalUrl);
}
