/*
 * Passes WebView's callbacks for a tab on to the view itself, and keeps no state of its own. It
 * casts the view to CustomWebView for page start, errors, HTTP errors and SSL errors, and to
 * CustomHistoryWebView for url overriding and page finish. Any WebView given this client must
 * therefore be both types, or the casts throw ClassCastException. Errors from the old and the new
 * API each get their own ErrorInfo wrapper before they reach the view.
 */
package com.web.browser.components;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.web.browser.managers.Analytics;
import com.web.browser.network.ErrorInfoNewVersion;
import com.web.browser.network.ErrorInfoOldVersion;
import com.web.browser.ui.widgets.CustomHistoryWebView;
import com.web.browser.ui.widgets.CustomWebView;
import com.web.browser.ui.widgets.TabListener;

/**
 * WebViewClient of the tabs: passes WebView's page, error and SSL events on to the tab's web view
 * (a CustomHistoryWebView) and lets it handle urls of other apps' schemes.
 */
public class CustomWebViewClient extends WebViewClient {

    /**
     * Called when the user refreshes the page of a tab; subclasses react to repeated refreshes.
     */
    public void handleRefresh(TabListener tabListener, Analytics analytics) {
    }

    /**
     * Returning true stops WebView from loading the url; false lets the load go on. Only this
     * String overload is overridden here.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A url of a supported scheme is handed to its app instead of being loaded.
        return ((CustomHistoryWebView) view).handleSchemeUrl(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The superclass runs before the view is told, so the view sees the page start after
        // WebView's default handling.
        super.onPageStarted(view, url, favicon);
        ((CustomWebView) view).onPageStarted(url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Unlike onPageStarted, this cast needs the history type of the view.
        super.onPageFinished(view, url);
        ((CustomHistoryWebView) view).onPageFinished(url);
    }

    /**
     * The pre-M error callback; its three values are wrapped in ErrorInfoOldVersion so the view
     * can tell them from the newer form.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        ((CustomWebView) view).onErrorOldVersion(new ErrorInfoOldVersion(errorCode, description, failingUrl));
    }

    /**
     * Not passed to super, which would report the error once more through the old callback.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        ((CustomWebView) view).onErrorNewVersion(new ErrorInfoNewVersion(request, error));
    }

    /**
     * On API 23 and up, responses with an HTTP error status arrive here, and the view gets both
     * the request and the response.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        ((CustomWebView) view).onResourceResponse(request, errorResponse);
    }

    /**
     * The web view asks the user, then proceeds or cancels through the handler.
     */
    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        ((CustomWebView) view).onSslError(view, error, handler::proceed, handler::cancel);
    }
}
