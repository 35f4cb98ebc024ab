/*
 * Keeps the error code, description and failing URL of a failed load in one object. All three
 * fields are public and mutable.
 */
package com.web.browser.network;

/**
 * The arguments of the deprecated WebViewClient.onReceivedError(WebView, int, String, String).
 */
public class ErrorInfoOldVersion {
    public int errorCode;
    public String description;
    public String failingUrl;

    public ErrorInfoOldVersion(int errorCode, String description, String failingUrl) {
        this.errorCode = errorCode;
        this.description = description;
        this.failingUrl = failingUrl;
    }
}
