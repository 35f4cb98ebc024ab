/*
 * A CustomHistoryWebView that records whether AdBlocker would block the URL of the current page.
 * It checks again when a page starts and when it finishes, so a redirect is covered by the final
 * URL.
 */
package com.web.browser.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.web.browser.App;
import com.web.browser.managers.AdBlocker;

import javax.inject.Inject;

public class CustomAdBlockWebView extends CustomHistoryWebView {

    @Inject protected AdBlocker adBlocker;

    /**
     * A null value means no page has started yet. isAdBlockEnabled turns null into false, while
     * getAdBlockEnable returns it as it is.
     */
    private Boolean adBlockEnabled;

    public CustomAdBlockWebView(final Context context) {
        super(context);
    }

    public CustomAdBlockWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAdBlockWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final void injectDependencies() {
        // Fills adBlocker from the application component.
        App.getInstance().appComponent.inject(this);
    }

    public final boolean isAdBlockEnabled() {
        return (adBlockEnabled == null ) ? false : adBlockEnabled;
    }

    @Nullable
    public Boolean getAdBlockEnable() {
        return adBlockEnabled;
    }

    @Override
    public final void onPageStarted(final String url, final Bitmap favicon, boolean clearHistory) {

        super.onPageStarted(url, favicon, clearHistory);
        // check for ad block state of current page
        this.adBlockEnabled = adBlocker.shouldBlockUrl(url);

    }

    @Override
    public final void onPageRedirected(final String url) {

        // Only forwards to the superclass; being final stops subclasses from overriding it.
        super.onPageRedirected(url);
    }

    @Override
    public final void finishPageLoad(final String url, boolean isNetworkAvailable) {

        super.finishPageLoad(url, isNetworkAvailable);
        // check for ad block state of current url
        adBlockEnabled = adBlocker.shouldBlockUrl(url);
    }
}
