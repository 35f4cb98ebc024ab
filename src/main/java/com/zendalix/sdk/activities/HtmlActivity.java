/*
 * Builds a WebView in code as the whole content view, loads the HTML from the extra into it, and
 * on destroy releases the view and then broadcasts.
 */
package com.zendalix.sdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

/**
 * Shows the HTML of an "html" message (extra "html") in a web view. When it closes it sends the
 * "web-view-destroy" local broadcast that Reaction listens to.
 */
public class HtmlActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        // The base URL and history URL are null, so the loaded page has no address of its own.
        webView.loadDataWithBaseURL(null, getIntent().getStringExtra("html"), "text/html", "UTF-8",
                null);
    }

    @Override
    protected void onDestroy() {
        // The view is destroyed before the broadcast, and super.onDestroy runs last.
        webView.destroy();
        Intent intent = new Intent("web-view-destroy");
        intent.putExtra("status", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        super.onDestroy();
    }
}
