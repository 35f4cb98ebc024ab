/*
 * Callbacks a tab and its widgets use to reach the hosting screen: progress, favicon and URL
 * updates, scroll and touch reports, toolbar and fullscreen control, long press menus, dialogs,
 * and opening or closing tabs, plus access to the main and fullscreen containers and the activity
 * context.
 */
package com.web.browser.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.ViewGroup;

import com.web.browser.ui.activity.RequestPermissionContext;

public interface TabListener extends RequestPermissionContext {
    void updateProgress(int progress);
    void onScrolled(int previousY, int currentY);
    void showDialog(Dialog dialog);
    void updateFavicon(Bitmap favicon);
    void closeTab(BaseTab tab);
    void openInNewTab(BaseTab tab, Message resultMsg);
    void updateFindCounter(String counter);
    void onLongPressLink(String url, String title, ContentType type);
    void onLongPressImage(String src, String url, String title, ContentType type);
    void onUrlChanged(String url);
    void refreshToolbar();
    void onTouchEnded();
    boolean onPageTapped();
    void showToolbar();
    ViewGroup getMainContainer();
    ViewGroup getFullscreenContainer();
    void onEnterFullscreen();
    void onExitFullscreen();
    /**
     * Upper bound the touch listener compares the container offset against when deciding whether
     * to forward a scroll.
     */
    int getContentHeight();
    Context  getActivityContext();
}
