/*
 * Robolectric tests that call the browser's WebViewClient and WebChromeClient callbacks directly
 * to check how the home screen handles certificate errors and failed loads. Each test launches
 * HomeActivity through Home and visits a page to get its CustomHistoryWebView. It then fires the
 * callbacks in WebView's order (start, error, finish) and calls TestHost.settle() so queued
 * main-thread work runs before the asserts. A recording SslErrorHandler shows which answer the
 * dialog gave, and the stored SitePermission rows show whether an answer was remembered.
 */
package com.web.browser.ui.activity;

import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.web.browser.TestHost;
import com.web.browser.db.SitePermission;
import com.web.browser.ui.fragments.Screens;
import com.web.browser.ui.widgets.CustomHistoryWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import iron.web.jalepano.browser.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bad certificates and failed loads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Home.Engine.class)
public class PageErrorsTest {

    /**
     * Set by open, so it always holds the activity the current test launched.
     */
    private HomeActivity home;

    /**
     * Launches a fresh HomeActivity and visits text, which may be a URL or a search phrase; the
     * tests invoke the returned view's client callbacks.
     */
    private CustomHistoryWebView open(String text) {
        home = Home.launch();
        return Home.visit(home, text);
    }

    /** The handler WebView gives with a certificate error: the page waits for proceed or cancel. */
    private static class Handler extends SslErrorHandler {
        /**
         * Null until the browser answers; afterwards it is "proceed" or "cancel", whichever was
         * called last.
         */
        String answer;

        @Override
        public void proceed() {
            answer = "proceed";
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }

    /** WebView starts url and stops at its untrusted certificate. */
    private static Handler badCertificate(WebView view, String url) {
        Handler handler = new Handler();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The page is started before the error is reported, in the same order WebView uses.
        client.onPageStarted(view, url, null);
        // SSL_UNTRUSTED is the error the dialog must describe with the certificate_untrusted line.
        client.onReceivedSslError(view, handler,
                new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("bad", "bad", new Date(), new Date()), url));
        // Lets the dialog appear, or a stored answer be applied, before the caller inspects the
        // handler.
        TestHost.settle();
        return handler;
    }

    /**
     * Reads the address bar text, to confirm it returns to the previous URL after a cancel.
     */
    private String barText() {
        return home.addressBarContainer.getAddressSearchView().getText().toString();
    }

    @Test
    public void badCertificateAsksAndRemembersTheAnswer() {
        CustomHistoryWebView view = open("http://example.com/");
        Home.submit(home, "https://bad.example.com/");
        Handler first = badCertificate(view, "https://bad.example.com/");
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.confirm_permission_message);
        // The message is the security_problem title, a colon and newline, then a bulleted line for
        // each problem; one untrusted error gives exactly one line ending in a newline.
        assertEquals(home.getString(R.string.security_problem) + ":\n" + home.getString(R.string.bulletin)
                + home.getString(R.string.certificate_untrusted) + "\n", message.getText().toString());
        // Declining without remembering must cancel the handler; after the aborted page finishes,
        // history and the address bar must still show only the first page.
        Home.answer(false, false);
        assertEquals("cancel", first.answer);
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://bad.example.com/");
        TestHost.settle();
        assertEquals("http://example.com/", view.customHistory.getCurrentUrl());
        assertEquals(1, view.customHistory.size());
        assertEquals("http://example.com/", barText());

        Home.submit(home, "https://bad.example.com/");
        Handler second = badCertificate(view, "https://bad.example.com/");
        // Allowing and remembering must proceed, show the remember_not_secure snackbar and store
        // the domain with status 1.
        Home.answer(true, true);
        assertEquals("proceed", second.answer);
        assertEquals(home.getString(R.string.remember_not_secure), Screens.snackbar(home));
        // toBlocking().first() takes the first emission of the stored permissions; the bad
        // domain's row is expected at index 0.
        SitePermission row = home.tabsManager.storage.getSitePermissions().toBlocking().first().get(0);
        assertEquals("bad.example.com", row.domain);
        assertEquals(1, row.status);
        // A different path on the same domain must proceed at once from the stored row, so the
        // dialog count stays unchanged.
        int shown = ShadowDialog.getShownDialogs().size();
        Handler third = badCertificate(view, "https://bad.example.com/other");
        assertEquals("proceed", third.answer);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /**
     * A minimal main-frame GET request for url, in the shape WebView passes to onReceivedError and
     * onReceivedHttpError.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void failedSearchShowsTheErrorPageAndHttpErrorsAreTold() {
        // A phrase rather than a URL is turned into a search, so the current history entry is
        // marked as a search.
        CustomHistoryWebView view = open("cheap flights");
        String search = view.customHistory.getCurrentUrl();
        assertTrue(view.customHistory.isSearch());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The error text is in suggestions_options, and its parent is the panel whose visibility
        // changes; the panel is hidden before any failure.
        View errorView = view.findViewById(R.id.suggestions_options);
        assertEquals(View.GONE, ((View) errorView.getParent()).getVisibility());
        client.onPageStarted(view, search, null);
        // A failed host lookup must show the make_sure_you_have_a_data_connection text and raise
        // pagesFailed from 0 to 1.
        client.onReceivedError(view, request(search), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        client.onPageFinished(view, search);
        TestHost.settle();
        assertEquals(View.VISIBLE, ((View) errorView.getParent()).getVisibility());
        assertTrue(((TextView) errorView).getText().toString().contains(home.getString(R.string.make_sure_you_have_a_data_connection)));
        assertEquals(1, home.sessionManager.getSession().pagesFailed);
        // A successful load of the same search hides the panel again.
        Home.load(view, search, "Results");
        assertEquals(View.GONE, ((View) errorView.getParent()).getVisibility());
        // The array lets the JsResult callback read its own result; when the result completes, the
        // callback asserts that the alert was not confirmed.
        JsResult[] alert = new JsResult[1];
        alert[0] = new JsResult(result -> assertFalse(alert[0].getResult()));
        // onJsAlert returns true, meaning the client handled the alert itself; here that handling
        // brings back the error panel.
        assertTrue(shadowOf(view).getWebChromeClient().onJsAlert(view, search, "Something went wrong", alert[0]));
        assertEquals(View.VISIBLE, ((View) errorView.getParent()).getVisibility());

        Home.submit(home, "http://example.com/missing");
        client.onPageStarted(view, "http://example.com/missing", null);
        // An HTTP error on a subresource such as a stylesheet must not show a toast; only an error
        // on the page's own URL does, formatted with the code and reason.
        client.onReceivedHttpError(view, request("http://example.com/style.css"), new WebResourceResponse("text/css", "utf-8", 404, "Not Found", null, null));
        assertNull(ShadowToast.getLatestToast());
        client.onReceivedHttpError(view, request("http://example.com/missing"), new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        assertEquals(home.getString(R.string.page_loading_failed_format, 404, "Not Found"), ShadowToast.getTextOfLatestToast());
    }
}
