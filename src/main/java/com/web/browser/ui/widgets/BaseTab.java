/*
 * Wraps one browser tab around its web view, generic over the CustomHistoryWebView subclass it
 * holds, and needs webView and tabListener set before initWebView runs. initWebView sets up view
 * flags, settings, clients, find-in-page and downloads, and records the mobile user agent.
 * loadParsedUrl and the desktop/mobile switches choose the user agent from per-host stored
 * permissions before loading. Most other methods forward to the web view, many logging and
 * returning a fallback when it is null. scheduleScreenshot captures the page on the main thread
 * after a delay, writes the file on an IO thread, and keeps at most one capture pending.
 */
package com.web.browser.ui.widgets;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.web.browser.App;
import com.web.browser.components.CustomWebViewClient;
import com.web.browser.components.UrlParser;
import com.web.browser.components.WebClientListener;
import com.web.browser.db.WebPermissions;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.DownloadFileManager;
import com.web.browser.managers.ImageLoader;
import com.web.browser.managers.LogException;
import com.web.browser.managers.Logger;
import com.web.browser.managers.LogsHolder;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.SessionManager;
import com.web.browser.managers.WebPermissionManager;
import com.web.browser.ui.utils.BitmapUtils;
import com.web.browser.ui.utils.ObservableUtils;
import com.web.browser.utils.BitmapAndFileUtils;
import com.web.browser.utils.FileUtils;
import com.web.browser.utils.LoggerUtils;
import com.web.browser.utils.PermissionListener;
import com.web.browser.utils.SimpleSubscriber;
import com.web.browser.utils.UrlUtils;
import com.web.browser.utils.WebUtils;

import java.io.File;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BaseTab<T extends CustomHistoryWebView>{

    @Inject CustomWebViewClient webViewClient;
    @Inject Application application;
    @Inject ImageLoader imageLoader;
    @Inject Analytics analytics;
    @Inject SessionManager sessionManager;
    @Inject Preferences preferences;
    @Inject LogsHolder logsHolder;
    @Inject WebPermissionManager webPermissionManager;
    /**
     * The pending delayed capture; each scheduleScreenshot call cancels it and replaces it.
     */
    private Subscription screenshotSubscription;
    protected TabListener tabListener;
    protected T webView;
    /**
     * Set only at the end of initWebView, so it is null until then; loadParsedUrl and
     * switchToMobileMode restore this agent.
     */
    private String mobileUserAgent;
    /**
     * -1 means no id is assigned; initWebView copies the id to the web view only when it differs
     * from -1.
     */
    public long tabId = -1;
    public long parentTabId = -1;

    public BaseTab() {
        super();
    }

    /**
     * Set all initial state parameters of WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void initWebView(@NonNull final WebClientListener webClientListener) {
        // With the default -1 the web view keeps whatever id it already has.
        if (tabId != -1){
            webView.setTabId(tabId);
        }
        webView.setScrollbarFadingEnabled(true);
        webView.setNetworkAvailable(true);
        webView.setDrawingCacheBackgroundColor(Color.WHITE);
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);

        // The drawing cache is turned off entirely rather than just left unused.
        webView.setDrawingCacheEnabled(false);
        webView.setWillNotCacheDrawing(true);
        // LOLLIPOP_MR1 is API 22, so the animation and always-drawn caches are turned off only on
        // API 22 and below.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            webView.setAnimationCacheEnabled(false);
            webView.setAlwaysDrawnWithCacheEnabled(false);
        }
        // The icon database only works up to API 18; later WebViews keep favicons themselves.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            WebIconDatabase.getInstance().open(FileUtils.getAppFilesRoot().getPath());
        }

        // Third-party cookies can be set per web view only from API 21, and they follow the user
        // preference.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView,
                    preferences.isAllowThirdPartyCookies());
        }

        // SETTINGS
        final WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode makes pages laid out for a desktop width zoom
        // out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setGeolocationEnabled(true);
        // Supporting multiple windows and letting JavaScript open them sends new-window requests
        // to CustomWebChromeClient instead of loading them in this view.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // SET DATA BASE PATH
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Only before API 24 (N) is a geolocation database path set, and it points at the app
            // files directory.
            settings.setGeolocationDatabasePath(App.getInstance().getFilesDir().getPath());
        }

        // TOUCH LISTENER
        webView.setTabListener(tabListener);
        // One listener object serves as both the touch listener and the custom scroll listener.
        final CustomTouchActionListener touchActionListener = new CustomTouchActionListener
                (webView, tabListener);
        webView.setOnTouchListener(touchActionListener);
        webView.setCustomOnScrollListener(touchActionListener);

        // WEB CLIENT LISTENER
        webView.setWebClientListener(webClientListener);

        // WEB CLIENT
        webView.setWebViewClient(webViewClient);

        // CHROME CLIENT
        webView.setWebChromeClient(new CustomWebChromeClient(this));

        //FIND ON PAGE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.setFindListener(new WebView.FindListener() {
                @Override
                public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches,
                                                 boolean isDoneCounting) {
                    // The counter changes only once counting is done. For example, ordinal 0 of 3
                    // matches shows "1/3", and 0 matches shows an empty string.
                    if (isDoneCounting) {
                        Logger.debug("User in Find-in-Page mode number of occurrences: " +
                                numberOfMatches, "USER_ACTION");
                        tabListener.updateFindCounter(
                                numberOfMatches > 0 ? String.valueOf(activeMatchOrdinal + 1) + "/" +
                                        String.valueOf(numberOfMatches) : ""
                        );
                    }
                }
            });
        }

        // DOWNLOAD LISTENER
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent,
                                        final String contentDisposition, final String mimeType,
                                        final long size) {
                // Empty URLs are ignored, and the download starts only after tabListener gets
                // storage write permission.
                if (!TextUtils.isEmpty(url)){
                    tabListener.checkAndRequestPermissions(
                            new PermissionListener(){
                                @Override
                                public final void onGranted() {
                                    // A data image URL carries its bytes inline, so it is saved as
                                    // a base64 image instead of being fetched by
                                    // DownloadFileManager.
                                    if (UrlUtils.isDataImageUrl(url)) {
                                        ObservableUtils.saveImage(url, ContentType.IMAGE_BASE64).subscribe();
                                    } else {
                                        // The file name comes from the URL, the content
                                        // disposition and the MIME type, and the file goes to the
                                        // downloads directory.
                                        DownloadFileManager.download(url,
                                                FileUtils.buildFileName(url, contentDisposition,
                                                mimeType), FileUtils.getDownloadsDir()
                                                .getAbsolutePath());
                                    }
                                }
                            },
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                    );
                }
            }
        });

        mobileUserAgent = WebUtils.getUserAgent();

    }

    public final CustomHistoryWebView getWebView() {
        return webView;
    }

    public final void setTabListener(@NonNull final TabListener tabListener) {
        this.tabListener = tabListener;
    }

    /**
     * Load custom WebView method
     */

    public final void loadParsedUrl(final UrlParser parsedInputString) {
        // Empty input returns quietly, while a null web view is logged as an error.
        if(TextUtils.isEmpty(parsedInputString.inputString)) return;
        if (webView == null){
            Logger.error(new LogException("Can't create window webView is null"));
            return;
        }
        // Searches and hosts without a stored desktop permission get the mobile agent. A tab whose
        // current agent is the stored desktop agent goes back to the mobile one.
        if (parsedInputString.isSearch ||
                !webPermissionManager.hasPermission(parsedInputString.url,
                        WebPermissions.DESKTOP_MODE)) {
            // Only an agent exactly equal to the remote-config desktop string is replaced; any
            // other agent is left alone.
            if (webView.getSettings() != null &&
                    webView.getSettings().getUserAgentString().equals(sessionManager.getRemoteConfig()
                            .getString("settings/desktopUserAgent", ""))) {
                webView.getSettings().setUserAgentString(mobileUserAgent);
            }
        } else {
            setDesktopUserAgent();
        }
        webView.abortPendingLoad();
        // A search keeps the typed text as the item's original URL, while a direct address keeps
        // null.
        String originalUrl = parsedInputString.isSearch ? parsedInputString.inputString : null;
        final CustomWebHistoryItem item = new CustomWebHistoryItem(parsedInputString.url, originalUrl);
        // The item goes into customHistory before loading starts, so isHistoryEmpty is false from
        // here on.
        webView.customHistory.addItem(item);
        webView.loadUrl(item.url);
    }

    /**
     * Delegates to WebView methods
     */

    public final boolean canGoForward() {
        // Without a web view this logs and reports false, so goForward does nothing.
        if (webView == null){
            Logger.error(new NullPointerException("WebView is null"));
            return false;
        }
        return webView.canGoForward();
    }

    public final boolean canGoBack() {
        // Without a web view this logs and reports false, so goBack does nothing.
        if (webView == null){
            Logger.error(new NullPointerException("WebView is null"));
            return false;
        }
        return webView.canGoBack();
    }

    public final String getUrl() {
        // Returns an empty string, not null, when there is no web view.
        if (webView == null){
            Logger.error(new NullPointerException("WebView is null"));
            return "";
        }
        return webView.getUrl();
    }

    public final void goBack() {
        if (canGoBack()){
            webView.goBack();
        }
    }

    public final void goForward() {
        if (canGoForward()){
            webView.goForward();
        }
    }

    public final void clearHistory() {
        if (webView != null) {
            webView.clearHistory();
        }
    }

    /**
     * Unlike most methods there is no null check. The view is hidden and cleared and its children
     * removed, then destroyed last, after which it must not be used.
     */
    public final void destroyWebView() {
        webView.setVisibility(View.GONE);
        webView.clearResources();
        webView.removeAllViews();
        webView.destroy();
    }

    public final void pauseWebView(){
        if (webView != null) {
            webView.onPause();
        }
    }

    public final void pauseTimers() {
        if (webView != null) {
            webView.pauseTimers();
        }
    }

    public final void resumeTimers() {
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    public final void resumeWebView(){
        if (webView != null) {
            webView.onResume();
        }
    }

    public final void stopLoading() {
        if (webView == null){
            Logger.error(new NullPointerException("WebView is null"));
        } else {
            webView.stopLoading();
        }
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onTabReady(){

    }

    public final boolean isHistoryEmpty() {
        if (webView == null){
            Logger.error(new NullPointerException("WebView is null"));
            // Reports false when there is no web view. Otherwise it checks customHistory, not the
            // WebView's own back list.
            return false;
        }
        return webView.customHistory.isEmpty();
    }

    /**
     *  Save and restore tab state
     */
    public final Bundle saveTabState(final Bundle outState) {
        // The agent is stored under "userAgentKey" next to the web view's own state, and
        // restoreTabState reads the same key.
        outState.putString("userAgentKey", webView.getSettings().getUserAgentString());
        webView.saveState(outState);
        return outState;
    }

    public final void restoreTabState(final Bundle savedInstanceState) {
        // Falls back to the current agent when the bundle lacks the key. The agent is applied
        // after restoreState returns.
        final String userAgent = savedInstanceState.getString("userAgentKey",
                webView.getSettings().getUserAgentString());
        webView.restoreState(savedInstanceState);
        webView.getSettings().setUserAgentString(userAgent);
    }

    /**
     * Get WebPage Title
     */
    public final String getTitle() {
        return webView.getTitle();
    }

    public final boolean isPageLoaded() {
        if (webView == null){
            Logger.error(new NullPointerException("WebView is null"));
            // A missing web view counts as loaded; otherwise only progress exactly 100 does.
            return true;
        } else {
            return webView.getProgress() == 100;
        }
    }

    public final boolean isTrusted() {
        return webView.isTrusted();
    }

    public void refresh(){
        reload();
    }

    public final void reload(){
        if (webView != null) {
            webView.reload();
        }
    }

    public final boolean isDesktopMode(){
        // Judged by the stored permission for the original URL, not by the agent that is currently
        // set.
        return !TextUtils.isEmpty(webView.getOriginalUrl()) && webPermissionManager.hasPermission
                (webView.getOriginalUrl(), WebPermissions.DESKTOP_MODE);
    }

    private void setDesktopUserAgent(){
        webView.getSettings().setUserAgentString(sessionManager.getRemoteConfig().getString
                ("settings/desktopUserAgent", ""));
    }

    public final void switchToDesktopMode(){
        setDesktopUserAgent();
        String url = webView.getOriginalUrl();
        // Reloads the original URL, or the current URL when the original is empty.
        webView.loadUrl(TextUtils.isEmpty(url) ? webView.getUrl() : url);
        Logger.debug(LoggerUtils.getTabPrefix(tabId) + ("Change page to Desktop version"), "WEBVIEW");
        // Stores the desktop permission under the original URL as read above.
        webPermissionManager.allowPermissions(url,
                new int[]{WebPermissions.DESKTOP_MODE.code});

    }

    public final void switchToMobileMode(){
        webView.getSettings().setUserAgentString(mobileUserAgent);
        String url = webView.getOriginalUrl();
        webView.loadUrl(TextUtils.isEmpty(url) ? webView.getUrl() : url);
        Logger.debug(LoggerUtils.getTabPrefix(tabId) +
                ("Change page to Mobile version"), "WEBVIEW");
        // drop the stored desktop mode permission of this host
        final int[] permissions = {WebPermissions.DESKTOP_MODE.code};
        // The host comes from the original URL, not from the current one.
        final String host = UrlUtils.getHost(url);
        // Nothing is removed when the URL has no host. The desktop mode leaves the host's cached
        // set (its other answers stay) before the stored row is removed.
        if (!TextUtils.isEmpty(host)) {
            EnumSet<WebPermissions> cached = webPermissionManager.allowed.get(WebPermissionManager.computeHash(host));
            if (cached != null) cached.remove(WebPermissions.DESKTOP_MODE);
            webPermissionManager.storage.deletePermissions(host.replace("www.", ""), permissions).subscribe();
        }
    }

    /**
     * Find on page support
     * */

    @SuppressLint("NewApi")
    public final synchronized void findAllMatches(final String s) {
        if (webView == null){
            return;
        }
        // findAllAsync exists from API 17. Its results arrive through the find listener set in
        // initWebView, which updates the counter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.webView.findAllAsync(s);
        } else {
            this.webView.findAll(s);
        }
    }

    public final synchronized void findNextMatch() {
        if (webView == null){
            return;
        }
        // true searches forward and false searches backward, both from the current match.
        this.webView.findNext(true);
    }

    public final synchronized void findPreviousMatch() {
        if (webView == null){
            return;
        }
        this.webView.findNext(false);
    }

    public final synchronized void clearMatches() {
        if (this.webView != null) {
            this.webView.clearMatches();
        }
    }

    /**
     * Clear ssl errors cache.
     * */

    public final void clearSslPreferences() {
        if (this.webView != null) {
            this.webView.clearSslPreferences();
        }
    }

    /**
     * Save tab screenshot support
     * */

    public final void scheduleScreenshot(final String url) {
        // Captures only background tabs whose last load succeeded and whose customHistory is
        // non-empty.
        if (!webView.lastLoadWithError && !isHistoryEmpty() &&
                !webView.isShown()) {
            // Cancelling the older pending capture keeps only the latest request alive.
            if ((screenshotSubscription != null) && !screenshotSubscription.isUnsubscribed()) {
                screenshotSubscription.unsubscribe();
                screenshotSubscription = null;
            }
            // The empty string only starts the timer. retry resubscribes the whole chain, delay
            // included, so with 2 seconds and 5 retries there are at most 6 attempts, each about 2
            // seconds apart.
            final Observable<File> screenshotOnDelayObservable = Observable.just("").delay
                            (delay, TimeUnit.SECONDS)
                            .flatMap(new Func1<String, Observable<File>>() {
                                @Override
                                public Observable<File> call(final String anObject) {
                                    return createScreenshotObservable(url);
                                }
                            }).retry(RETRIES_QTY).observeOn(AndroidSchedulers.mainThread());
            screenshotSubscription = screenshotOnDelayObservable.subscribe(new SimpleSubscriber<File>() {
                @Override
                public void onNext(File file) {
                    // Invalidating the cache entry for the file makes image loads pick up the new
                    // screenshot before the listener is told.
                    imageLoader.invalidate(file);
                    getWebView().getWebClientListener().onTabScreenshotSaved(tabId);
                    Logger.debug(LoggerUtils.getTabPrefix(tabId) +
                            "Screenshot saved to file:" + file.getName(), "TAB");
                }
                @Override
                public void onError(Throwable e) {
                    Logger.warn(LoggerUtils.getTabPrefix(tabId) + "Failed to save Screenshot, error:" +
                            e.toString(), "TAB");
                }
            });
        }
    }

    private long delay = 2;
    private int RETRIES_QTY = 5;

    public final Observable<File> createScreenshotObservable(final String url) {
        return Observable.just(url).observeOn(AndroidSchedulers.mainThread()).map(new Func1<String, Bitmap>() {
            @Override
            public Bitmap call(final String url) {
                // A zero width or a failed load throws through Exceptions.propagate, which ends in
                // onError and so triggers the retry in scheduleScreenshot.
                if (webView.getWidth() <= 0 || webView.lastLoadWithError) {
                    throw Exceptions.propagate(new CaptureIllegalStateException(LoggerUtils.getTabPrefix(webView.tabId) + "Error save " +
                            "screenshot last loading with error or width of view is 0"));
                }
                // The view is scrolled to the top for the capture, and the user's scroll position
                // is restored afterwards.
                final int scrollX = webView.getScrollX();
                final int scrollY = webView.getScrollY();
                webView.scrollTo(0, 0);
                webView.invalidate();
                // ARGB_4444 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving the
                // bitmap's memory.
                final Bitmap bitmap = BitmapUtils.createBitmap(webView, Bitmap
                        .Config.ARGB_4444);
                webView.scrollTo(scrollX, scrollY);
                return bitmap;
            }
        }).observeOn(Schedulers.io()).map(new Func1<Bitmap, File>() {
            @Override
            public File call(final Bitmap bitmap) {
                // A single-colour bitmap is recycled and rejected, which also counts as a failed
                // attempt for retry.
                if (BitmapUtils.isSingleColor(bitmap)) {
                    bitmap.recycle();
                    throw Exceptions.propagate(new CaptureIllegalStateException(
                            String.format("Saving screenshot is failed we have single color on " +
                                    "the page: %s", String.valueOf(url))
                    ));
                }
                // One file per tab id and URL. The bitmap is recycled right after saving, so it
                // must not be used past this point.
                final File imageFile = FileUtils.getTabScreenshotFile(tabId, url);
                BitmapAndFileUtils.saveToFile(bitmap, imageFile);
                bitmap.recycle();
                return imageFile;
            }
        });
    }

}
