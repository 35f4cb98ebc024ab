/*
 * Base WebView for browser tabs that keeps its own copy of the current URL, a stopped flag, the
 * last progress value and an attached flag, and reports page events to a WebClientListener with
 * the tab id. Page event methods such as onPageFinished, onPageUrlChanged and onPageLoaded update
 * currentUrl before notifying the listener, and several others are empty hooks for subclasses. The
 * loading and navigation overrides keep the stopped flag in step, and getUrl and reload fall back
 * to currentUrl when WebView itself has no URL. A hidden error view is added as a child during
 * construction. The listener must be set before page events arrive, since those methods call it
 * without a null check.
 */
package com.web.browser.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.web.browser.components.WebClientListener;
import com.web.browser.managers.LogException;
import com.web.browser.managers.Logger;
import com.web.browser.network.ErrorInfoNewVersion;
import com.web.browser.network.ErrorInfoOldVersion;
import com.web.browser.utils.LoggerUtils;

import iron.web.jalepano.browser.R;

import rx.functions.Action0;

public abstract class CustomWebView extends WebView {

    protected WebClientListener webClientListener;
    /**
     * Raw ValueCallback for a pending file upload, set by the chrome client once a picker opens.
     */
    protected ValueCallback uploadFileListener;
    protected long tabId = 0;
    /**
     * Last URL known to this view; it starts empty and is what getUrl and reload use when WebView
     * reports no URL.
     */
    protected String currentUrl = "";
    /**
     * True after stopLoading; cleared by loadUrl, reload, goBack, goForward and onPageFinished.
     */
    protected boolean stopped;
    boolean lastLoadWithError;
    private TabListener tabListener;
    private long lastClickTime;
    private View errorView;
    /**
     * Previous progress value, passed to the listener along with each new one; it starts at 0.
     */
    private int progress;
    /**
     * Tracks window attachment; error view visibility changes are ignored while this is false.
     */
    public boolean attached;


    public long getTabId() {
        return tabId;
    }

    public TabListener getTabListener() {
        return tabListener;
    }

    public void setTabListener(TabListener tabListener) {
        this.tabListener = tabListener;
    }

    public void setTabId(long tabId) {
        this.tabId = tabId;
    }

    public void setLastClickTime(long lastClickTime) {
        this.lastClickTime = lastClickTime;
    }

    public long getLastClickTime() {
        return lastClickTime;
    }

    public void setLastLoadWithError(boolean lastLoadWithError) {
        this.lastLoadWithError = lastLoadWithError;
    }


    public void setUploadFileListener(ValueCallback uploadFileListener) {
        this.uploadFileListener = uploadFileListener;
    }

    public ValueCallback getUploadFileListener() {
        return uploadFileListener;
    }

    public void setWebClientListener(WebClientListener webClientListener) {
        this.webClientListener = webClientListener;
    }

    public WebClientListener getWebClientListener() {
        return webClientListener;
    }

    static {
        // A static initializer runs once when the class loads, before any instance exists, which
        // enableSlowWholeDocumentDraw requires; it lets the whole page, not just the visible part,
        // be drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    protected void onInit() {
    }

    public CustomWebView(Context context) {
        super(context);
        initView();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Called from every constructor before errorView is set, so overrides run before subclass
        // field initializers and must not rely on them.
        onInit();
        errorView = inflate(getContext(), R.layout.error_view, null);
        addView(errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Builds two suggestion lines, each prefixed with the bulletin string and separated by a
        // newline.
        String info = getContext().getString(R.string.bulletin) + getContext().getString(R.string.make_sure_you_have_a_data_connection) + "\n" +
                getContext().getString(R.string.bulletin) + getContext().getString(R.string.try_to_reload_this_page_in_a_few_seconds);
        ((CustomTextView) errorView.findViewById(R.id.suggestions_options)).setText(info);
        errorView.setVisibility(GONE);
    }

    public void setErrorSearchViewVisibility(boolean setVisible) {
        // Changes visibility only when attached and only when it differs from the requested state;
        // calls made while detached are dropped, not deferred.
        if (attached && errorView.getVisibility() != (setVisible ? VISIBLE : GONE))
            errorView.setVisibility(setVisible ? VISIBLE : GONE);
    }

    public final boolean isStopped() {
        return stopped;
    }

    public final void removeFromParent() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Empty hooks; subclasses override the ones they need.
     */
    public void onPageStarted(String url, Bitmap favicon) {
    }

    public void onPageLoading(String url) {
    }

    public boolean handleJsAlert(String url, String message, JsResult jsResult) {
        return false;
    }

    public void onProgressUpdated(int newProgress) {
        // Reports the new and the previous value, then stores the new one; progress 30 followed by
        // 70 reports (70, 30).
        webClientListener.onTabProgressChanged(tabId,newProgress,progress);
        progress = newProgress;
    }

    public void onPageFinished(String url, Bitmap favicon, boolean byLoadUrl) {
        setLastLoadWithError(false);
        stopped = false;
        currentUrl = url;
        webClientListener.onTabSecurityChanged(tabId,url,false);
    }

    public void onPageUrlChanged(String url) {
        currentUrl = url;
        webClientListener.onTabUrlChanged(tabId,url);
    }

    public void onUrlLoaded(String url) {
        currentUrl = url;
        webClientListener.onTabUrlShown(tabId,url);
    }

    public void onPageLoaded(String url, boolean virtualLoading) {
        setErrorSearchViewVisibility(false);
        postInvalidate();
        currentUrl = url;
        webClientListener.onTabPageLoaded(tabId,url,getTitle());
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void onErrorNewVersion(ErrorInfoNewVersion errorInfo) {
    }

    public void onErrorOldVersion(ErrorInfoOldVersion errorInfo) {
    }

    public void onResourceResponse(WebResourceRequest request, WebResourceResponse response) {
    }

    public void onSslError(final WebView view, SslError er, Action0 proceed, Action0 cancel) {
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onWebPermissionRequest(PermissionRequest webPermissionRequest) {
        // Only logs the requested resources joined by commas; this method does not answer the
        // request.
        String[] permissions = webPermissionRequest.getResources();
        Logger.debug(LoggerUtils.getTabPrefix(tabId) + "Webpage requests permissions:" + TextUtils.join(", ", permissions));
    }

    public void onGeolocationPermissionRequest(String origin, GeolocationPermissions.Callback callback) {
        Logger.debug(LoggerUtils.getTabPrefix(tabId) + "Webpage requests permissions: android.permission.ACCESS_FINE_LOCATION");
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
        stopped = true;
    }

    @Override
    public void reload() {
        // When WebView has no URL, reloading means loading currentUrl again, which also resets the
        // stopped flag.
        if (super.getUrl() == null) {
            loadUrl(currentUrl);
        } else {
            super.reload();
        }
        stopped = false;
    }

    @Override
    public String getUrl() {
        String url = super.getUrl();
        // Falls back to the last tracked URL when WebView has none.
        return url == null ? currentUrl : url;
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        currentUrl = url;
        stopped = false;
    }

    @Override
    public void goBack() {
        super.goBack();
        stopped = false;
    }

    @Override
    public void goForward() {
        super.goForward();
        stopped = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onPause() {
        // Exceptions from the platform onPause are logged and swallowed so they do not reach the
        // caller.
        try {
            super.onPause();
        } catch (Exception e) {
            Logger.error(new LogException("We have trouble with webView onPause", e));
        }
    }
}
