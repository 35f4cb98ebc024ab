/*
 * Collects fields with put into an insertion-ordered map and serializes them with encode, which
 * AsyncHttpClient.post calls on its worker thread.
 */
package com.zendalix.sdk.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of a POST request, in the order they were put.
 */
public class HttpParams {

    /**
     * Putting an existing key replaces its value but keeps its first position, so a=1, b=2, a=3
     * encodes as "a=3&b=2".
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    /**
     * Adds a field. A null key or value is not sent.
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    /**
     * The fields as an application/x-www-form-urlencoded body.
     */
    String encode() throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return body.toString();
    }
}
