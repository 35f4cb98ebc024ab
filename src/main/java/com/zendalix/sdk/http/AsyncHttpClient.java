/*
 * Offers two ways to POST. post runs send on a new daemon thread, reads a 200 body with read,
 * disconnects, and only then reports to the listener. send is also called directly by code that
 * wants the raw connection. Each post call gets its own thread, so concurrent calls neither queue
 * nor share state.
 */
package com.zendalix.sdk.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts form fields on a worker thread. The listener is called on that thread: onResponse with
 * the body for HTTP 200, onFailure with the code for any other status (0 when no answer came),
 * onError when a 200 answer could not be read.
 */
public class AsyncHttpClient {

    /**
     * Used both for connecting and for each read, in milliseconds.
     */
    private static final int TIMEOUT = 15000;

    public interface HttpListener {
        void onResponse(String response);
        void onFailure(int responseCode);
        void onError(Exception ex);
    }

    public void post(final String url, final HttpParams params, final HttpListener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 if send or getResponseCode throws, which is why onFailure(0) means no
                // answer came.
                int code = 0;
                String response = null;
                HttpURLConnection connection = null;
                try {
                    connection = send(url, "application/x-www-form-urlencoded; charset=UTF-8",
                            params.encode().getBytes("UTF-8"));
                    code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        response = read(connection.getInputStream());
                    }
                } catch (Exception ex) {
                    // The code is 200 here only when the status arrived and then reading the body
                    // failed.
                    if (code == HttpURLConnection.HTTP_OK) {
                        listener.onError(ex);
                    } else {
                        listener.onFailure(code);
                    }
                    // The return skips the second dispatch below; the finally block still
                    // disconnects.
                    return;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Listeners run after the disconnect, so they receive a finished String and never
                // the connection.
                if (code == HttpURLConnection.HTTP_OK) {
                    listener.onResponse(response);
                } else {
                    listener.onFailure(code);
                }
            }
        }, "AsyncHttpClient");
        // A daemon thread does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * POSTs the body on the calling thread and returns the connection, whose answer the caller
     * reads; the caller disconnects it.
     */
    public static HttpURLConnection send(String url, String contentType, byte[] body)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        // A fixed length lets the body stream out without buffering and sets Content-Length; body
        // must not be null.
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body);
        } finally {
            // Closing the stream finishes the request; the caller reads the response afterwards.
            out.close();
        }
        return connection;
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            // Bytes are collected before decoding, so a multibyte UTF-8 character split across two
            // buffers still decodes correctly.
            return bytes.toString("UTF-8");
        } finally {
            // The stream is closed even when reading fails.
            in.close();
        }
    }
}
