package com.web.browser.ui.widgets;

import android.view.LayoutInflater;

import com.web.browser.App;
import com.web.browser.components.WebClientListener;
import com.web.browser.managers.AdBlocker;

import iron.web.jalepano.browser.R;

import javax.inject.Inject;

/**
 * Tab whose web view is a CustomAdBlockWebView. Injection runs in the constructor, so injected
 * members are set before createWebView.
 */
public class Tab extends BaseTab<CustomAdBlockWebView>{

    @Inject protected AdBlocker adBlocker;

    public Tab(){
        App.getInstance().appComponent.inject(this);
    }

    public final void createWebView(final WebClientListener webClientListener){
        // Inflated without a parent; layout params come when it is attached.
        webView = (CustomAdBlockWebView) LayoutInflater.from(tabListener.getActivityContext()).inflate(R.layout.webview_custom_view, null);
        initWebView(webClientListener);
    }

    @Override
    public final void refresh() {
        super.refresh();
        if(webView.attached && tabListener != null && webView.isAdBlockEnabled()){
            webViewClient.handleRefresh(tabListener,analytics);
        }
    }

    @Override
    public final void onTabReady(){
        super.onTabReady();
        if(webView.getAdBlockEnable() != null){
            boolean adBlockEnabled = webView.isAdBlockEnabled();
            boolean adBlockEnabledUrl = adBlocker.shouldBlockUrl(getUrl());
            // Reloads only when the value from isAdBlockEnabled and the ad blocker's verdict
            // for the current URL disagree.
            if(adBlockEnabled != adBlockEnabledUrl)webView.reload();
        }
    }

}
