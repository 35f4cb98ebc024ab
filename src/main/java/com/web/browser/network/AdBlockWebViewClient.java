/*
 * Answers WebView resource requests for listed ad hosts with an empty text/plain response when the
 * view has ad blocking on, and lets every other request fall through to the parent client. It also
 * counts page refreshes: the third refresh within 30 seconds of the first logs an analytics event
 * and asks the tab to show a dialog offering to turn the ad blocker off. The two refresh fields
 * keep their values between calls on the same client instance.
 */
package com.web.browser.network;

import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.web.browser.components.CustomWebViewClient;
import com.web.browser.managers.AdBlocker;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.DialogManagerWithAdBlock;
import com.web.browser.managers.Logger;
import com.web.browser.ui.widgets.CustomAdBlockWebView;
import com.web.browser.ui.widgets.TabListener;
import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;
import com.web.browser.utils.UrlUtils;

import java.io.ByteArrayInputStream;

public class AdBlockWebViewClient extends CustomWebViewClient {
    private AdBlocker adBlocker;
    private DialogManagerWithAdBlock dialogManager;

    /**
     * Stays between 0 and 2, because reaching the dialog resets it to 0 and an expired window
     * restarts it at 1.
     */
    private short refreshCount;
    /**
     * Zero means no window is open, which is the case on the first refresh and right after a
     * dialog.
     */
    private long windowStart;

    public AdBlockWebViewClient(AdBlocker adBlocker, DialogManagerWithAdBlock dialogManager) {
        this.adBlocker = adBlocker;
        this.dialogManager = dialogManager;
    }

    /**
     * Returns null when the request is not blocked, so that both intercept overloads can fall back
     * to the parent client. The view must be a CustomAdBlockWebView, or the cast throws
     * ClassCastException.
     */
    private WebResourceResponse blockAdRequest(final WebView view, final String url) {
        WebResourceResponse response = null;
        if (((CustomAdBlockWebView) view).isAdBlockEnabled() && adBlocker.isHostBlocked(url)) {
            Logger.info("Blocked AD url: " + UrlUtils.truncateUrl(url), "AD_BLOCK");
            // An empty body stream serves the page a zero-length resource in place of the ad
            // content.
            response = new WebResourceResponse("text/plain", "UTF-8",
                    new ByteArrayInputStream("".getBytes()));
        }
        return response;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view,
                                                      final WebResourceRequest request) {

        WebResourceResponse response = null;
        // The check guards the WebResourceRequest.getUrl call, which exists from API 21. On older
        // versions this overload does no blocking.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            response = blockAdRequest(view, request.getUrl().toString());
        }
        return (response == null) ? super.shouldInterceptRequest(view, request) : response;
    }

    /**
     * This String overload blocks without any version check.
     */
    @Override
    @Deprecated
    public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
        WebResourceResponse response = blockAdRequest(view, url);
        return (response == null) ? super.shouldInterceptRequest(view, url) : response;
    }

    /**
     * Trace for refreshes at 0s, 10s and 20s: the first opens the window and counts 1, the second
     * counts 2, and the third finds 2 and shows the dialog. A refresh 30s or more after
     * windowStart opens a new window instead.
     */
    @Override
    public final void handleRefresh(final TabListener tabListener, Analytics analytics) {
        final long currentTime = System.currentTimeMillis();
        windowStart = (windowStart == 0) ? currentTime : windowStart;

        // Counts page refreshes within a 30 second window
        boolean isDialogDisplay = false;
        if (currentTime < windowStart + 30000L) {
            // A count of 2 with a third refresh still inside the window triggers the dialog. Both
            // fields reset, so the next refresh opens a new window.
            if (refreshCount >= 2) {
                isDialogDisplay = true;
                windowStart = 0; refreshCount = 0;
            } else {
                Logger.debug("Inc refresh page counter: " + ++refreshCount);
            }
        } else {
            // This refresh comes after the window closed, so it starts a new window and counts as
            // its first refresh.
            windowStart = currentTime; refreshCount = 1;
        }

        if (isDialogDisplay) {
            analytics.logEvent(AnalyticsEventKey.ADBLOCK,
                    AnalyticsEventValue.ADBLOCK_MULTI_REFRESH);
            tabListener.showDialog(
                    DialogManagerWithAdBlock.createAdBlockerDisableDialog(tabListener.getActivityContext()));
        }
    }
}
