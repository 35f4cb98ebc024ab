/*
 * Stores a Bundle in the default SharedPreferences as one JSON string and reads it back, so every
 * value comes back as a String, whatever type it was put in with. All access goes through
 * getPreferences, and remove drops the stored entry.
 */
package com.zendalix.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The SDK's preferences: the app's default shared preferences, where Reaction and MessageManager
 * keep the "com.zendalix.sdk.*" keys. A message bundle is kept as a JSON object of its values.
 */
public class PreferencesUtils {

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The bundle stored under the key, or an empty bundle when there is none.
     */
    public static Bundle getBundle(Context context, String key) {
        Bundle bundle = new Bundle();
        // A missing key reads as the empty default and so yields an empty bundle.
        String stored = getPreferences(context).getString(key, "");
        if (stored == null || stored.equals("")) {
            return bundle;
        }
        try {
            JSONObject json = new JSONObject(stored);
            Iterator<String> names = json.keys();
            while (names.hasNext()) {
                String name = names.next();
                bundle.putString(name, json.getString(name));
            }
        } catch (JSONException e) {
            // A damaged value gives an empty bundle.
        }
        return bundle;
    }

    /**
     * Stores the bundle's values, as strings, under the key.
     */
    public static void putBundle(Context context, String key, Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            for (String name : bundle.keySet()) {
                // Values are written with String.valueOf, so an int 5 comes back from getBundle as
                // "5"; null values are skipped and disappear on the round trip.
                Object value = bundle.get(name);
                if (value != null) {
                    json.put(name, String.valueOf(value));
                }
            }
        } catch (JSONException e) {
            // If a put fails, nothing is written and the earlier stored value stays.
            return;
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getBundle right after this already sees the new value.
        getPreferences(context).edit().putString(key, json.toString()).apply();
    }

    public static void remove(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }
}
