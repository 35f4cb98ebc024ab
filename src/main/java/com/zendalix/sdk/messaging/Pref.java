/*
 * Writes server-sent settings into the SDK's preferences.
 */
package com.zendalix.sdk.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zendalix.sdk.utils.JsonUtils;
import com.zendalix.sdk.utils.PreferencesUtils;

/**
 * The "pref" message: its "prefs" key holds a JSON array of {"k": name, "v": value}, and each
 * value is stored as the SDK preference "com.zendalix.sdk." + name ("true" and "false" as
 * booleans, so {"k":"enabled","v":"false"} turns messages off).
 */
public class Pref {

    public static void apply(Context context, Bundle bundle) {
        // JsonUtils.toBundle turns the array into name and value pairs.
        Bundle prefs = JsonUtils.toBundle(bundle.getString("prefs"), "k", "v");
        SharedPreferences.Editor editor = PreferencesUtils.getPreferences(context).edit();
        for (String name : prefs.keySet()) {
            String key = "com.zendalix.sdk." + name;
            String value = prefs.getString(name);
            // Case is ignored, so "TRUE" is stored as boolean true, while "yes" or "5" are stored
            // as strings.
            if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
                editor.putBoolean(key, Boolean.parseBoolean(value));
            } else {
                editor.putString(key, value);
            }
        }
        // apply writes all pairs in one commit, without blocking the caller.
        editor.apply();
    }
}
