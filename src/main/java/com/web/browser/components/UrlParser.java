/*
 * Parses address-bar text when it is built, storing the result in public fields that each later
 * setUrl call overwrites. The constructor must inject searchManager and schemeManager before
 * calling setUrl, because setUrl uses both. setUrl trims the text, may add an http prefix when
 * what follows a ':' is a port, and then chooses between a URL and a search.
 */
package com.web.browser.components;

import android.text.TextUtils;

import com.web.browser.App;
import com.web.browser.managers.SchemeManager;
import com.web.browser.managers.SearchManager;
import com.web.browser.utils.UrlUtils;

import java.util.regex.Pattern;

import javax.inject.Inject;

/**
 * Turns text typed in the address bar into what to open: a web URL ("example.com" gives
 * "http://example.com"), a URL of a scheme that other apps open ("tel:123", isScheme), or else a
 * search URL of the current provider (isSearch). displayUrl is the URL, or the query for a search.
 */
public class UrlParser {
    /**
     * "host:8080/path": what follows the ':' is a port, not the rest of a scheme URL (unless the
     * scheme is one of the config's app schemes, as in "tel:123").
     */
    private static final Pattern PORT_PART = Pattern.compile("^\\d+(/.*)?$");

    @Inject
    SearchManager searchManager;
    @Inject
    SchemeManager schemeManager;

    /**
     * The address to load: the normalized URL, or for a search the provider's search URL.
     */
    public String url;
    public String displayUrl;
    /**
     * The text exactly as given, untrimmed and possibly null.
     */
    public String originalText;
    /**
     * Trimmed and never null; "" for null input.
     */
    public String inputString;
    public boolean isScheme;
    public boolean isSearch;

    public UrlParser(String text) {
        // Must run before setUrl, which reads both injected managers.
        App.getInstance().appComponent.inject(this);
        setUrl(text);
    }

    /**
     * Parses the text again; a stored search URL stays the same URL.
     */
    public final void setUrl(String text) {
        originalText = text;
        inputString = (text == null) ? "" : text.trim();
        isScheme = false;
        isSearch = false;
        url = inputString;
        displayUrl = inputString;
        // Empty or blank input leaves url and displayUrl as "" and both flags false.
        if (TextUtils.isEmpty(inputString)) {
            return;
        }

        String normalized = UrlUtils.normalizeUrl(inputString);
        String scheme = UrlUtils.getScheme(normalized);
        if (scheme != null && !SchemeManager.EXTERNAL_APP.equals(schemeManager.getSchemeType(normalized))
                && PORT_PART.matcher(normalized.substring(scheme.length() + 1)).matches()) {
            normalized = "http://" + normalized;
        }

        if (UrlUtils.isHttpUrl(normalized)) {
            // isScheme is set only on this branch.
            isScheme = SchemeManager.isSupportedScheme(schemeManager.getSchemeType(normalized));
            url = normalized;
            displayUrl = normalized;
        } else {
            isSearch = true;
            // The search is built from the trimmed input, not the normalized text, and displayUrl
            // keeps that input as the query.
            url = searchManager.getSearchUrl(inputString);
        }
    }
}
