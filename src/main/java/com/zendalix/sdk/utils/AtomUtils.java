/*
 * Every public method reduces to one path. The varargs send builds a JSONObject from alternating
 * name and value arguments. The second send copies it, adds the shared fields from the SDK
 * preferences, wraps it as the request body, and schedules post on a single daemon thread. Because
 * everything is gathered before scheduling, the token, ids and timestamp are those at the moment
 * of the call, and the delay only postpones the POST. One thread sends all records, so they leave
 * in due-time order and never overlap.
 */
package com.zendalix.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.zendalix.sdk.Config;
import com.zendalix.sdk.http.AsyncHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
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

    /**
     * Stream names go into the body's "stream" field; reportImpression and sendEvent take theirs
     * from the caller instead.
     */
    static final String EVENTS_STREAM = "ironlabs.gcm.events";
    static final String USERS_STREAM = "ironlabs.gcm.users";
    static final String ATTRIBUTES_STREAM = "ironlabs.gcm.attributes";
    static final String ERRORS_STREAM = "ironlabs.gcm.errors";
    static final String LOGS_STREAM = "ironlabs.gcm.logs";

    /** Set by Reaction.initialize; sent with every record. */
    public static String sessionId;

    /**
     * With a single thread, a slow POST (up to 15 s to connect plus 15 s per read) delays every
     * record queued behind it.
     */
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
        send(context, EVENTS_STREAM, delaySeconds, "event_name", eventName, "string_value", value);
    }

    /**
     * Sends the text of a "log" message as {message}.
     */
    public static void logMessage(Context context, String message) {
        send(context, LOGS_STREAM, 0, "message", message);
    }

    /**
     * Sends the impression of a message as {id, variant_id, lang}.
     */
    public static void reportImpression(Context context, String id, String variantId, String lang,
                                        String stream) {
        send(context, stream, 0, "id", id, "variant_id", variantId, "lang", lang);
    }

    /**
     * Sends the user as {new_user, device_model, os_version, locale}.
     */
    public static void reportUser(Context context, boolean newUser) {
        // new_user stays a JSON boolean. The model, OS release and language are read from this
        // device at call time.
        send(context, USERS_STREAM, 0, "new_user", newUser, "device_model", Build.MODEL,
                "os_version", Build.VERSION.RELEASE, "locale", Locale.getDefault().getLanguage());
    }

    /**
     * Sends a user attribute as {name, value, info, code}.
     */
    public static void reportAttribute(Context context, String name, String value, String info,
                                       float code) {
        send(context, ATTRIBUTES_STREAM, 0, "name", name, "value", value, "info", info, "code", code);
    }

    /**
     * Keeps the advertising id (sent with every later record) and sends it to the users stream.
     * A null or empty id is ignored.
     */
    public static void setAdvertisingId(Context context, String advertisingId) {
        if (advertisingId == null || advertisingId.equals("")) {
            return;
        }
        // Stored before the send, so this record and every later one carry advertising_id among
        // the shared fields.
        PreferencesUtils.getPreferences(context).edit()
                .putString("com.zendalix.sdk.advertising_id", advertisingId).apply();
        send(context, USERS_STREAM, 0, "advertising_id", advertisingId);
    }

    public static void sendEvent(Context context, JSONObject data, String stream) {
        send(context, data, stream, 0);
    }

    /**
     * Sends an error as {title, description, trace, code}.
     */
    public static void trackError(Context context, String title, String description, String trace,
                                  float code) {
        send(context, ERRORS_STREAM, 0, "title", title, "description", description, "trace", trace,
                "code", code);
    }

    /**
     * Sends the record made of the name/value pairs.
     */
    private static void send(Context context, String stream, int delaySeconds, Object... fields) {
        JSONObject data = new JSONObject();
        try {
            // Fields alternate between name and value, and names must be Strings.
            for (int i = 0; i < fields.length; i += 2) {
                data.put((String) fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            // put throws for a null name or a non-finite number; the whole record is then skipped.
            return;
        }
        send(context, data, stream, delaySeconds);
    }

    private static void send(Context context, JSONObject data, String stream, int delaySeconds) {
        final String body;
        try {
            // The round trip through toString copies data, so the caller's object stays unchanged,
            // and the shared fields overwrite any fields of the same name.
            JSONObject record = new JSONObject(data.toString());
            SharedPreferences preferences = PreferencesUtils.getPreferences(context);
            record.put("session_id", sessionId == null ? "" : sessionId);
            record.put("token", preferences.getString("com.zendalix.sdk.token", ""));
            record.put("app_key", preferences.getString("com.zendalix.sdk.app_key", ""));
            String advertisingId = preferences.getString("com.zendalix.sdk.advertising_id", "");
            // advertising_id is left out until setAdvertisingId has stored one.
            if (!advertisingId.equals("")) {
                record.put("advertising_id", advertisingId);
            }
            record.put("package", context.getPackageName());
            record.put("sdk_version", Config.SDK_VERSION);
            // This is the time of the call, not of the POST, so delayed records keep their
            // original time.
            record.put("timestamp", System.currentTimeMillis());
            body = new JSONObject().put("stream", stream).put("data", record).toString();
        } catch (JSONException e) {
            return;
        }
        final String url = Config.SERVER + "events";
        // A delay of 0 runs the POST as soon as the thread is free.
        sender.schedule(new Runnable() {
            @Override
            public void run() {
                post(url, body);
            }
        }, delaySeconds, TimeUnit.SECONDS);
    }

    private static void post(String url, String body) {
        try {
            HttpURLConnection connection = AsyncHttpClient.send(url,
                    "application/json; charset=UTF-8", body.getBytes("UTF-8"));
            // getResponseCode waits for the server's answer; the status is otherwise ignored, so a
            // reply other than 200 also counts as sent.
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            // The record is dropped.
        }
    }
}
