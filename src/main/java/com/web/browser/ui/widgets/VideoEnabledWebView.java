/*
 * Passes the web client hooks of CustomWebView on to overridable hooks and tracks the state of the
 * current load. A page start resets the aborted, finished, stopped and error flags; a finish sets
 * loadFinished, and isTrusted reads the result. Each default hook calls the CustomWebView method
 * with super, so a subclass can override a hook, add its own work and still fall back to the base
 * handling. Permission and progress hooks are empty, because the base work is done before they are
 * called. clearResources detaches clients and listeners before the view is dropped.
 */
package com.web.browser.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.web.browser.network.ErrorInfoNewVersion;
import com.web.browser.network.ErrorInfoOldVersion;

import rx.functions.Action0;

/**
 * Web view layer between CustomWebView and CustomHistoryWebView. It carries the page, error, SSL,
 * permission and progress hooks that CustomHistoryWebView overrides. The clients call the hooks of
 * CustomWebView; this class passes each on to its own hook, and the base bodies here do the common
 * work (load flags, current url, WebClientListener events).
 */
public class VideoEnabledWebView extends CustomWebView {

    /**
     * True when the load in progress was cut short by another load or navigation; cleared when the
     * next page starts.
     */
    protected boolean loadAborted;
    /**
     * True once the current load has finished; cleared when the next page starts.
     */
    private boolean loadFinished;

    /**
     * The three standard View constructors, used for creation from code and for inflation from XML
     * with or without a default style.
     */
    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInit() {
        // Runs from the constructor, so the injected members are set before the view is used.
        injectDependencies();
    }

    /**
     * Subclasses inject their members here.
     */
    protected void injectDependencies() {
    }

    /**
     * Only onPageStarted writes loadAborted in this class, and it writes false; a true value comes
     * from a subclass or another class in this package.
     */
    public final boolean isAborted() {
        return loadAborted;
    }

    /**
     * True when the load state is final (finished or stopped by the user), so a progress below 100
     * no longer means the page is loading.
     */
    public final boolean isTrusted() {
        // stopped is a CustomWebView field that onPageStarted resets along with loadFinished;
        // either flag makes a load count as final.
        return loadFinished || stopped;
    }

    /**
     * Stops the page and lets go of the clients and listeners before the view is destroyed, so no
     * callback reaches a closed tab.
     */
    public void clearResources() {
        // Loading is stopped first, while the clients are still attached, and only then are they
        // replaced.
        stopLoading();
        setWebChromeClient(null);
        // A fresh default WebViewClient replaces the app's client, so page events no longer reach
        // this view's hooks.
        setWebViewClient(new WebViewClient());
        setDownloadListener(null);
        setOnTouchListener(null);
    }

    // Hooks of CustomWebView, called by the clients, passed on to the hooks below.

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // A start reported by WebView goes through the two-argument onPageUrlChanged, which by
        // default calls onPageStarted(url, favIcon, false); a subclass can override
        // onPageUrlChanged to treat a redirect as the same page and skip the flag reset.
        onPageUrlChanged(url, favicon);
    }

    @Override
    public boolean handleJsAlert(String url, String message, JsResult jsResult) {
        // The hook's result is returned to the client, so an override that returns true reports
        // the alert as handled.
        return onJsAlert(url, message, jsResult);
    }

    @Override
    public void onProgressUpdated(int newProgress) {
        // The CustomWebView progress handling runs before the hook, so the hook already sees the
        // updated base state.
        super.onProgressUpdated(newProgress);
        onProgressChanged(newProgress);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onErrorNewVersion(ErrorInfoNewVersion errorInfo) {
        onReceivedNewError(errorInfo);
    }

    @Override
    public void onErrorOldVersion(ErrorInfoOldVersion errorInfo) {
        onReceivedOldError(errorInfo);
    }

    @Override
    public void onResourceResponse(WebResourceRequest request, WebResourceResponse response) {
        onResourceLoadFailed(request, response);
    }

    @Override
    public void onSslError(WebView view, SslError er, Action0 proceed, Action0 cancel) {
        onReceivedSslError(view, er, proceed, cancel);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onWebPermissionRequest(PermissionRequest webPermissionRequest) {
        // The base request handling runs first, and then the hook, which is empty by default.
        super.onWebPermissionRequest(webPermissionRequest);
        onPermissionRequest(webPermissionRequest);
    }

    @Override
    public void onGeolocationPermissionRequest(String origin, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionRequest(origin, callback);
        onGeolocationPermission(origin, callback);
    }

    // Page hooks.

    /**
     * WebView reports a url being loaded: a new page, or a redirect of the page loading.
     */
    public void onPageUrlChanged(String url, Bitmap favIcon) {
        onPageStarted(url, favIcon, false);
    }

    /**
     * A new page starts loading; virtualLoading is true for a page change found without a start
     * event from WebView. The flags of the previous load are reset.
     */
    public void onPageStarted(String url, Bitmap favIcon, boolean virtualLoading) {
        // All four flags are reset before the url is passed on, so the base url handling and any
        // listeners already see a fresh load.
        loadAborted = false;
        loadFinished = false;
        stopped = false;
        setLastLoadWithError(false);
        // This ends in the one-argument onPageUrlChanged of CustomWebView, which is a different
        // overload from the two-argument hook above.
        onPageUrlChanged(url);
    }

    public void onPageRedirected(String url) {
        onPageUrlChanged(url);
    }

    /**
     * WebView finished loading url.
     */
    public void onPageFinished(String url) {
        // A finish reported by WebView always counts as a real load, so virtualLoading is false
        // here.
        finishPageLoad(url, false);
    }

    /**
     * Ends the current load; the error flag of the load stays set until the next page starts.
     */
    public void finishPageLoad(String url, boolean virtualLoading) {
        // loadFinished is set before onPageLoaded runs, so isTrusted is already true for anything
        // that reacts to the load event.
        loadFinished = true;
        onPageLoaded(url, virtualLoading);
    }

    /**
     * The page shown now is url (after going back or forward, or a url changed from script).
     */
    public void syncHistoryUrl(String url) {
        onUrlLoaded(url);
    }

    /**
     * An empty hook: the progress has already been handled in onProgressUpdated when it is called.
     */
    public void onProgressChanged(int newProgress) {
    }

    public boolean onJsAlert(String url, String message, JsResult result) {
        // super reaches CustomWebView directly; calling handleJsAlert without super would land in
        // the override above and loop between the two methods forever.
        return super.handleJsAlert(url, message, result);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onResourceLoadFailed(WebResourceRequest request, WebResourceResponse originalResponse) {
        // Also called with super, because onResourceResponse is overridden here to call this hook.
        super.onResourceResponse(request, originalResponse);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedNewError(ErrorInfoNewVersion errorInfo) {
        // Called with super, for the same reason: the override of onErrorNewVersion leads here.
        super.onErrorNewVersion(errorInfo);
    }

    public void onReceivedOldError(ErrorInfoOldVersion errorInfo) {
        // Called with super, since the override of onErrorOldVersion leads back here.
        super.onErrorOldVersion(errorInfo);
    }

    public void onReceivedSslError(WebView view, SslError error, Action0 confirmAction, Action0 denyAction) {
        // confirmAction and denyAction are handed on unchanged; calling one of them settles the
        // SSL prompt.
        super.onSslError(view, error, confirmAction, denyAction);
    }

    /**
     * An empty hook: onWebPermissionRequest has already passed the request to CustomWebView before
     * calling it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onPermissionRequest(PermissionRequest request) {
    }

    /**
     * An empty hook: the geolocation request has already been passed to CustomWebView before this
     * runs.
     */
    public void onGeolocationPermission(String origin, GeolocationPermissions.Callback callback) {
    }
}
