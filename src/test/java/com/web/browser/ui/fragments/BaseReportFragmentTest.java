/*
 * Sends problem reports through ReportActivity to a GreenMail SMTPS server on the address the
 * config names, and reads back the mail it received. Before each test the mail server starts with
 * the user the reports are sent from, and the platform's default SSLContext is saved so it can be
 * restored after a test that swaps in one trusting the server's certificate. Sending runs in the
 * background: the activity finishes at once and the tests poll for the mail and the toast.
 */
package com.web.browser.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.web.browser.TestHost;
import com.web.browser.ui.activity.HomeActivity;
import com.web.browser.ui.activity.ReportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.Collections;

import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import iron.web.jalepano.browser.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The report goes by mail over SMTPS to the server the config names (settings/reportSmtp*:
 * 127.0.0.1:3465). The platform's own TLS stack is used, so Conscrypt stays off.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BaseReportFragmentTest {

    /**
     * Port and host match the reportSmtp settings; SMTPS starts TLS on connect, so the server
     * certificate is checked before any mail is sent.
     */
    private final GreenMail mail = new GreenMail(new ServerSetup(3465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
    private SSLContext platformDefault;

    @Before
    public void startMailServer() throws Exception {
        // Saved before any test replaces it, so stopMailServer can put it back and later tests
        // start without the added trust.
        platformDefault = SSLContext.getDefault();
        mail.setUser("reporter@localhost", "reporter@localhost", "reporter");
        mail.start();
    }

    @After
    public void stopMailServer() {
        SSLContext.setDefault(platformDefault);
        mail.stop();
    }

    @Test
    public void reportFromTheBrowserMenuArrivesByMailWithReasonDescriptionAndPage() throws Exception {
        // Done before the report is sent; without it the send fails, as the second test shows.
        trustMailServerCertificate();
        HomeActivity home = Screens.home("http://one.example/").get();
        home.findViewById(R.id.home_menu_button).performClick();
        Screens.pickMenu(Screens.text(R.string.report_problem));
        Intent started = shadowOf(home).getNextStartedActivity();
        // The menu hands the current page to the report screen in the url extra.
        assertEquals("http://one.example/", started.getStringExtra("url"));
        Activity report = TestHost.start(ReportActivity.class, started);

        ((Spinner) report.findViewById(R.id.report_reason)).setSelection(1);
        TestHost.settle();
        assertEquals(Screens.text(R.string.feature_request_description),
                ((TextView) report.findViewById(R.id.report_description)).getText().toString());
        ((EditText) report.findViewById(R.id.report_details)).setText("Pages open too slowly");
        report.findViewById(R.id.report_send_btn).performClick();
        // The activity finishes as soon as the report is handed off; the mail arrives later.
        assertTrue(report.isFinishing());

        Screens.until("the mail", () -> mail.getReceivedMessages().length > 0);
        MimeMessage sent = mail.getReceivedMessages()[0];
        // Subject: fixed text, the package name, a number and the reason.
        assertTrue(sent.getSubject(), sent.getSubject().matches(
                "Browser issue report iron\\.web\\.jalepano\\.browser \\d+ feature"));
        assertEquals("support@localhost", sent.getAllRecipients()[0].toString());
        assertEquals("reporter@localhost", sent.getFrom()[0].toString());
        // CRLF line ends are turned into LF so the checks below can use plain newlines.
        String body = ((String) sent.getContent()).replace("\r\n", "\n");
        assertTrue(body, body.startsWith("Description: \nPages open too slowly\n\n"));
        assertTrue(body, body.contains("url: http://one.example/\n"));
        assertTrue(body, body.contains("Logs: \n"));
        awaitToast(R.string.report_sent);

        // A link the user types is the page reported.
        report = TestHost.start(ReportActivity.class, started);
        ((EditText) report.findViewById(R.id.report_details)).setText("Video stops");
        ((EditText) report.findViewById(R.id.report_link)).setText("http://two.example/video");
        report.findViewById(R.id.report_send_btn).performClick();
        Screens.until("the second mail", () -> mail.getReceivedMessages().length > 1);
        body = ((String) mail.getReceivedMessages()[1].getContent()).replace("\r\n", "\n");
        assertTrue(body, body.contains("url: http://two.example/video\n"));
    }

    @Test
    public void noMailWithoutDescriptionOrToAServerTheDeviceDoesNotTrust() {
        Screens.home();
        Activity report = TestHost.start(ReportActivity.class, new Intent());
        report.findViewById(R.id.report_send_btn).performClick();
        // An empty description keeps the activity open with a snackbar and sends nothing.
        assertEquals(Screens.text(R.string.please_add_some_description), Screens.snackbar(report));
        assertFalse(report.isFinishing());

        ((EditText) report.findViewById(R.id.report_details)).setText("Crash on start");
        report.findViewById(R.id.report_send_btn).performClick();
        // With a description the activity finishes, but the server's certificate is not trusted
        // here, so an error toast follows and no mail is received.
        assertTrue(report.isFinishing());
        awaitToast(R.string.error_sending_report);
        assertEquals(0, mail.getReceivedMessages().length);
    }

    /** Installs the mail server's certificate as trusted, as a device owner would. */
    private static void trustMailServerCertificate() throws Exception {
        // Copies every certificate from GreenMail's bundled PKCS12 store into an empty store,
        // builds trust managers from it and makes a TLS context using them the process default.
        KeyStore serverKeys = KeyStore.getInstance("PKCS12");
        try (InputStream in = GreenMail.class.getResourceAsStream("/greenmail.p12")) {
            serverKeys.load(in, "changeit".toCharArray());
        }
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with nulls creates the empty store, which must happen before entries can be set.
        trusted.load(null, null);
        for (String alias : Collections.list(serverKeys.aliases())) {
            trusted.setCertificateEntry(alias, serverKeys.getCertificate(alias));
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        SSLContext.setDefault(context);
    }

    private static void awaitToast(int text) {
        // Polls until the latest toast shows the given text.
        Screens.until("the toast", () -> Screens.text(text).equals(ShadowToast.getTextOfLatestToast()));
    }
}
