/*
 * Routes WebChromeClient events of one tab to that tab's web view and its WebClientListener, keyed
 * by the tab's id, while fullscreen video handling comes from the superclass built with the tab's
 * listener. Title, favicon, permission, new window and close window events go to the listener.
 * Progress and JavaScript alerts go to the CustomWebView itself. File chooser requests open a
 * picker and park the page's callback on the web view.
 */
package com.web.browser.ui.widgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;
import com.web.browser.utils.DeviceUtils;

class CustomWebChromeClient extends VideoEnabledWebChromeClient {

    private BaseTab tab;

    public CustomWebChromeClient(BaseTab tab) {
        super(tab.tabListener);
        this.tab  = tab;
    }


    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        tab.webView.getWebClientListener().onTabTitleChanged(tab.tabId,view.getUrl(),title);
    }

    /**
     * Casts the view unconditionally, so this client must only be set on a CustomWebView; the
     * superclass method is not called.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        ((CustomWebView) view).onProgressUpdated(newProgress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        tab.webView.getWebClientListener().onTabFaviconChanged(tab.tabId, tab.getUrl(), icon);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        boolean handled = ((CustomWebView) view).handleJsAlert(url, message, result);
        // When the web view does not handle the alert, the default WebChromeClient behaviour
        // decides.
        return handled || super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        tab.analytics.logEvent(AnalyticsEventKey.CONTENT, AnalyticsEventValue.FILE_UPLOAD);

        boolean isLollipop = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        // File chooser parameters and their intent are used only from Lollipop on; otherwise a
        // null intent goes to the picker.
        Intent intent = isLollipop && fileChooserParams != null ? fileChooserParams.createIntent() : null;
        // The web view's context must be an Activity for this cast to succeed.
        boolean pickerOpened = DeviceUtils.openFilePicker((Activity) tab.webView.getContext(), intent);
        if (pickerOpened) {
            // Stored on the web view and reachable through getUploadFileListener; returning true
            // below then tells WebView the request is being handled.
            tab.webView.setUploadFileListener(filePathCallback);
        } else {
            tab.analytics.logEvent(AnalyticsEventKey.CONTENT, AnalyticsEventValue.FILE_UPLOAD_NO_PICKER);
        }
        return  pickerOpened || super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        tab.webView.getWebClientListener().onGeolocationPermissionRequested(origin, callback);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        tab.webView.getWebClientListener().onWebPermissionRequested(request);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        tab.webView.getWebClientListener().onTabOpenRequested(tab, resultMsg);
        // Returning true tells WebView the app creates the new window itself; the listener
        // receives resultMsg, which carries the transport for the new WebView.
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        // When the page closes its window, the listener closes this tab.
        tab.webView.getWebClientListener().onTabWindowClosed(tab);
    }
}
