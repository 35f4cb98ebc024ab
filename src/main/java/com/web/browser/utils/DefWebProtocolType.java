/*
 * Pairs HTTP and HTTPS with their URL scheme prefixes for default-browser tracking.
 */
package com.web.browser.utils;

public enum DefWebProtocolType {

    HTTP("http://"),
    HTTPS("https://");

    private DefWebProtocolType(String scheme) {
        this.scheme = scheme;
    }

    public final String scheme;
}
