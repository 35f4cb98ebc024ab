package com.zendalix.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.zendalix.sdk.Config;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Sends the SDK's analytics to its server's event sink: each record is POSTed to
 * Config.SERVER + "events" as the JSON body {"stream": stream, "data": {...}}, one at a time on a
 * worker thread. Besides its own fields, data carries session_id, token, app_key, package,
 * sdk_version, timestamp (ms) and, once known, advertising_id. Records that cannot be sent are
 * dropped.
 */
public class AtomUtils {

    static final String EVENTS_STREAM = "ironlabs.gcm.events";
    static final String USERS_STREAM = "ironlabs.gcm.users";
    static final String ATTRIBUTES_STREAM = "ironlabs.gcm.attributes";
    static final String ERRORS_STREAM = "ironlabs.gcm.errors";
    static final String LOGS_STREAM = "ironlabs.gcm.logs";

    private static final int TIMEOUT = 15000;

    /** Set by Reaction.initialize; sent with every record. */
    public static String sessionId;

    private static final ScheduledExecutorService sender =
            Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "AtomUtils");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    /**
     * Sends {event_name, string_value} to the events stream after delaySeconds.
     */
    public static void trackEvent(Context context, String eventName, String value, int delaySeconds) {
        JSONObject data = new JSONObject();
        try {
            data.put("event_name", eventName);
            data.put("string_value", value);
        } catch (JSONException e) {
            return;
        }
        send(context, data, EVENTS_STREAM, delaySeconds);
    }

    /**
     * Sends the text of a "log" message as {message}.
     */
    public static void logMessage(Context context, String message) {
        JSONObject data = new JSONObject();
        try {
            data.put("message", message);
        } catch (JSONException e) {
            return;
        }
        send(context, data, LOGS_STREAM, 0);
    }

    /**
     * Sends the impression of a message as {id, variant_id, lang}.
     */
    public static void reportImpression(Context context, String id, String variantId, String lang,
                                        String stream) {
        JSONObject data = new JSONObject();
        try {
            data.put("id", id);
            data.put("variant_id", variantId);
            data.put("lang", lang);
        } catch (JSONException e) {
            return;
        }
        send(context, data, stream, 0);
    }

    /**
     * Sends the user as {new_user, device_model, os_version, locale}.
     */
    public static void reportUser(Context context, boolean newUser) {
        JSONObject data = new JSONObject();
        try {
            data.put("new_user", newUser);
            data.put("device_model", Build.MODEL);
            data.put("os_version", Build.VERSION.RELEASE);
            data.put("locale", Locale.getDefault().getLanguage());
        } catch (JSONException e) {
            return;
        }
        send(context, data, USERS_STREAM, 0);
    }

    /**
     * Sends a user attribute as {name, value, info, code}.
     */
    public static void reportAttribute(Context context, String name, String value, String info,
                                       float code) {
        JSONObject data = new JSONObject();
        try {
            data.put("name", name);
            data.put("value", value);
            data.put("info", info);
            data.put("code", code);
        } catch (JSONException e) {
            return;
        }
        send(context, data, ATTRIBUTES_STREAM, 0);
    }

    /**
     * Keeps the advertising id (sent with every later record) and sends it to the users stream.
     * A null or empty id is ignored.
     */
    public static void setAdvertisingId(Context context, String advertisingId) {
        if (advertisingId == null || advertisingId.equals("")) {
            return;
        }
        PreferencesUtils.getPreferences(context).edit()
                .putString("com.zendalix.sdk.advertising_id", advertisingId).apply();
        JSONObject data = new JSONObject();
        try {
            data.put("advertising_id", advertisingId);
        } catch (JSONException e) {
            return;
        }
        send(context, data, USERS_STREAM, 0);
    }

    public static void sendEvent(Context context, JSONObject data, String stream) {
        send(context, data, stream, 0);
    }

    /**
     * Sends an error as {title, description, trace, code}.
     */
    public static void trackError(Context context, String title, String description, String trace,
                                  float code) {
        JSONObject data = new JSONObject();
        try {
            data.put("title", title);
            data.put("description", description);
            data.put("trace", trace);
            data.put("code", code);
        } catch (JSONException e) {
            return;
        }
        send(context, data, ERRORS_STREAM, 0);
    }

    private static void send(Context context, JSONObject data, String stream, int delaySeconds) {
        final String body;
        try {
            JSONObject record = new JSONObject(data.toString());
            SharedPreferences preferences = PreferencesUtils.getPreferences(context);
            record.put("session_id", sessionId == null ? "" : sessionId);
            record.put("token", preferences.getString("com.zendalix.sdk.token", ""));
            record.put("app_key", preferences.getString("com.zendalix.sdk.app_key", ""));
            String advertisingId = preferences.getString("com.zendalix.sdk.advertising_id", "");
            if (!advertisingId.equals("")) {
                record.put("advertising_id", advertisingId);
            }
            record.put("package", context.getPackageName());
            record.put("sdk_version", Config.SDK_VERSION);
            record.put("timestamp", System.currentTimeMillis());
            body = new JSONObject().put("stream", stream).put("data", record).toString();
        } catch (JSONException e) {
            return;
        }
        final String url = Config.SERVER + "events";
        sender.schedule(new Runnable() {
            @Override
            public void run() {
                post(url, body);
            }
        }, delaySeconds, TimeUnit.SECONDS);
    }

    private static void post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            byte[] bytes = body.getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            connection.getResponseCode();
        } catch (Exception e) {
            // The record is dropped.
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
