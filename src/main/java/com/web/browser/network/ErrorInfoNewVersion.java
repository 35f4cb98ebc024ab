/*
 * Holds the request and the error of a failed load so both can be passed on as one object. Both
 * fields are public and can be reassigned.
 */
package com.web.browser.network;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

/**
 * The arguments of WebViewClient.onReceivedError(WebView, WebResourceRequest, WebResourceError).
 */
public class ErrorInfoNewVersion {
    public WebResourceRequest request;
    public WebResourceError error;

    public ErrorInfoNewVersion(WebResourceRequest request, WebResourceError error) {
        this.request = request;
        this.error = error;
    }
}
