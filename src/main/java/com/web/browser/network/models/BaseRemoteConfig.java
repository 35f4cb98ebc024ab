/*
 * Looks up configuration values by key, first in a remote JSON object and then in a default config
 * decrypted from an app asset. The constructor accepts either a literal, which is decrypted first,
 * or plain JSON. Empty input leaves remoteConfig null, so every lookup goes to the defaults. Each
 * typed getter checks whether the key matches a search-provider pattern and passes the result as
 * isEncoded to both the lookup and the conversion. For such keys, a missing value is logged.
 */
package com.web.browser.network.models;

import android.text.TextUtils;

import com.web.browser.managers.LogException;
import com.web.browser.managers.Logger;
import com.web.browser.utils.FileUtils;
import com.web.browser.utils.JsonParserUtils;
import com.web.browser.utils.SecureUtils;
import com.web.browser.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRemoteConfig {
    /**
     * Patterns given to matchesAnyPattern; a key that matches any of them is treated as encoded by
     * the getters below.
     */
    public static final String[] searchProviderPaths = {
            "settings/searchProviderId",
            "settings/searchProviders/%s/id",
            "settings/searchProviders/%s/url"
    };

    /**
     * This initializer runs on every construction, before the constructor body. If the asset fails
     * to parse, defaultConfig stays null and only the remote config is consulted.
     */
    private JSONObject defaultConfig = parseJson(
            SecureUtils.decrypt(FileUtils.readAssetText("default_config.enc")));
    public JSONObject remoteConfig;

    public BaseRemoteConfig(String literalOrJson) {
        if (!TextUtils.isEmpty(literalOrJson)) {
            // StringUtils.isLiteral decides whether the input is decrypted first or parsed as it
            // is.
            remoteConfig = parseJson((StringUtils.isLiteral(literalOrJson)) ?
                    SecureUtils.decrypt(literalOrJson) : literalOrJson);
        }
    }

    /**
     * Returns null for empty input. For malformed JSON it also returns null and logs the whole
     * input string.
     */
    public static JSONObject parseJson(String stringJson) {
        if (!TextUtils.isEmpty(stringJson)) {
            try {
                return new JSONObject(stringJson);
            } catch (JSONException e) {
                Logger.error(new LogException(
                        "Error convert to json: " + stringJson, e), "CONFIGS");
            }
        }
        return null;
    }

    /**
     * Tries the remote config first and then the default config, and returns null if neither has
     * the key. A missing key is logged only when isEncoded is set.
     */
    private Object getValue(String key, boolean isEncoded) {
        Object value;
        if (remoteConfig != null) {
            if ((value = JsonParserUtils.getJsonValue(remoteConfig, key)) != null) {
                return value;
            } else if (isEncoded) {
                Logger.error(new LogException("Remote config JSON doesn't have key:" + key),
                        "CONFIGS");
            }
        }

        if (defaultConfig != null) {
            if ((value = JsonParserUtils.getJsonValue(defaultConfig, key)) != null) {
                return value;
            } else if (isEncoded) {
                Logger.error(new LogException("Default config JSON doesn't have key:" + key),
                        "CONFIGS");
            }
        }

        return null;
    }

    public final String getString(String key, String defaultVal) {
        return JsonParserUtils.asString(getValue(
                key, JsonParserUtils.matchesAnyPattern(key, searchProviderPaths)), defaultVal);
    }

    public final Boolean getBoolean(String key, boolean defaultValue) {
        boolean isEncoded = JsonParserUtils.matchesAnyPattern(key, searchProviderPaths);
        return JsonParserUtils.asBoolean(getValue(key, isEncoded), defaultValue, isEncoded);
    }

    /**
     * Returns a boxed Integer, as produced by asInteger, rather than a primitive.
     */
    public final Integer getInteger(String key) {
        boolean isEncoded = JsonParserUtils.matchesAnyPattern(key, searchProviderPaths);
        return JsonParserUtils.asInteger(getValue(key, isEncoded), isEncoded);
    }

    /**
     * Returns the array length computed by getJsonArrayLength for the value at key, not the value
     * read as a number.
     */
    public final int getInt(String key) {
        boolean isEncoded = JsonParserUtils.matchesAnyPattern(key, searchProviderPaths);
        return JsonParserUtils.getJsonArrayLength(getValue(key, isEncoded), isEncoded);
    }
}
