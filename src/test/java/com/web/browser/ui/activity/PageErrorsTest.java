package com.web.browser.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import com.web.browser.TestHost;
import com.web.browser.db.SitePermission;
import com.web.browser.ui.widgets.CustomHistoryWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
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

/** Bad certificates, failed loads and links to other apps. */
@RunWith(RobolectricTestRunner.class)
public class PageErrorsTest {

    private HomeActivity home;

    private CustomHistoryWebView open(String text) {
        home = TestHost.start(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        type(text);
        CustomHistoryWebView view = home.tabsManager.currentTab.getWebView();
        load(view, shadowOf(view).getLastLoadedUrl());
        return view;
    }

    private void type(String text) {
        home.addressBarContainer.setTextWithoutFilter(text);
        home.onClickGo(null);
        TestHost.settle();
    }

    private static void load(WebView view, String url) {
        if (view.copyBackForwardList().getCurrentItem() == null || !url.equals(view.copyBackForwardList().getCurrentItem().getUrl())) {
            shadowOf(view).pushEntryToHistory(url);
        }
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, url, null);
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        client.onPageFinished(view, url);
        TestHost.settle();
    }

    /** The handler WebView gives with a certificate error: the page waits for proceed or cancel. */
    private static class Handler extends SslErrorHandler {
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
        client.onPageStarted(view, url, null);
        client.onReceivedSslError(view, handler,
                new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("bad", "bad", new Date(), new Date()), url));
        TestHost.settle();
        return handler;
    }

    private static void answer(boolean allow, boolean remember) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.confirm_permission_dont_ask)).setChecked(remember);
        ((AlertDialog) dialog).getButton(allow ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick();
        TestHost.settle();
    }

    private String barText() {
        return home.addressBarContainer.getAddressSearchView().getText().toString();
    }

    private static View find(View view, int id) {
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void badCertificateAsksAndRemembersTheAnswer() {
        CustomHistoryWebView view = open("http://example.com/");
        type("https://bad.example.com/");
        Handler first = badCertificate(view, "https://bad.example.com/");
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.confirm_permission_message);
        assertEquals(home.getString(R.string.security_problem) + ":\n" + home.getString(R.string.bulletin)
                + home.getString(R.string.certificate_untrusted) + "\n", message.getText().toString());
        answer(false, false);
        assertEquals("cancel", first.answer);
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://bad.example.com/");
        TestHost.settle();
        assertEquals("http://example.com/", view.customHistory.getCurrentUrl());
        assertEquals(1, view.customHistory.size());
        assertEquals("http://example.com/", barText());

        type("https://bad.example.com/");
        Handler second = badCertificate(view, "https://bad.example.com/");
        answer(true, true);
        assertEquals("proceed", second.answer);
        assertTrue(((TextView) find(home.getWindow().getDecorView(), android.support.design.R.id.snackbar_text))
                .getText().toString().equals(home.getString(R.string.remember_not_secure)));
        SitePermission row = home.tabsManager.storage.getSitePermissions().toBlocking().first().get(0);
        assertEquals("bad.example.com", row.domain);
        assertEquals(1, row.status);
        int shown = ShadowDialog.getShownDialogs().size();
        Handler third = badCertificate(view, "https://bad.example.com/other");
        assertEquals("proceed", third.answer);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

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
        CustomHistoryWebView view = open("cheap flights");
        String search = view.customHistory.getCurrentUrl();
        assertTrue(view.customHistory.isSearch());
        WebViewClient client = shadowOf(view).getWebViewClient();
        View errorView = find(view, R.id.suggestions_options);
        assertEquals(View.GONE, ((View) errorView.getParent()).getVisibility());
        client.onPageStarted(view, search, null);
        client.onReceivedError(view, request(search), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        client.onPageFinished(view, search);
        TestHost.settle();
        assertEquals(View.VISIBLE, ((View) errorView.getParent()).getVisibility());
        assertTrue(((TextView) errorView).getText().toString().contains(home.getString(R.string.make_sure_you_have_a_data_connection)));
        assertEquals(1, home.sessionManager.getSession().pagesFailed);
        load(view, search);
        assertEquals(View.GONE, ((View) errorView.getParent()).getVisibility());
        JsResult[] alert = new JsResult[1];
        alert[0] = new JsResult(result -> assertFalse(alert[0].getResult()));
        assertTrue(shadowOf(view).getWebChromeClient().onJsAlert(view, search, "Something went wrong", alert[0]));
        assertEquals(View.VISIBLE, ((View) errorView.getParent()).getVisibility());

        type("http://example.com/missing");
        client.onPageStarted(view, "http://example.com/missing", null);
        client.onReceivedHttpError(view, request("http://example.com/style.css"), new WebResourceResponse("text/css", "utf-8", 404, "Not Found", null, null));
        assertNull(ShadowToast.getLatestToast());
        client.onReceivedHttpError(view, request("http://example.com/missing"), new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        assertEquals(home.getString(R.string.page_loading_failed_format, 404, "Not Found"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linksToOtherAppsGoToTheAppOrOfferToFindOne() {
        CustomHistoryWebView view = open("http://example.com/");
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/next"));

        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Call");
        ShadowPackageManager packages = shadowOf(home.getPackageManager());
        packages.addActivityIfNotPresent(dialer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("tel");
        packages.addIntentFilterForActivity(dialer, filter);
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:+15551234"));
        TestHost.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestHost.settle();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:+15551234", call.getDataString());
        assertTrue(call.getBooleanExtra("external_app", false));
        assertEquals(1, view.customHistory.size());

        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=com.example.game"));
        TestHost.settle();
        Dialog missing = ShadowDialog.getLatestDialog();
        missing.findViewById(R.id.url_action_positive).performClick();
        TestHost.settle();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://search?q=market", play.getDataString());
    }
}
