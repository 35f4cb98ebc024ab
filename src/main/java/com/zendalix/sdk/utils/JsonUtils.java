/*
 * Builds a Bundle of string pairs from a JSON array of small objects, taking each key and value
 * from named fields, and returns whatever it could read when the input is null, empty or
 * malformed.
 */
package com.zendalix.sdk.utils;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Turns a JSON array of objects into a bundle: each object's keyName field is a key, and its
     * valueName field is that key's string value. Missing or bad JSON gives an empty bundle.
     */
    public static Bundle toBundle(String json, String keyName, String valueName) {
        Bundle bundle = new Bundle();
        if (json == null || json.equals("")) {
            return bundle;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for elements that are not objects, so those elements
                // are skipped instead of failing the whole read.
                JSONObject item = array.optJSONObject(i);
                if (item != null && item.has(keyName)) {
                    // A repeated key keeps the later value, and an object without the value field
                    // stores an empty string.
                    bundle.putString(item.getString(keyName), item.optString(valueName, ""));
                }
            }
        } catch (JSONException e) {
            // Keys read before the error are kept.
        }
        return bundle;
    }
}
