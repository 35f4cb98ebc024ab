/*
 * Walks parsed org.json trees by slash-separated paths and converts the values found to strings,
 * booleans, integers or array lengths, with defaults, logging type mismatches on request. It also
 * tests a string against simple patterns in which %s matches anything.
 */
package com.web.browser.utils;

import com.web.browser.managers.LogException;
import com.web.browser.managers.Logger;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParserUtils {
	public static Object getJsonValue(JSONObject json, String path) {
		return findJsonValue(json, path);
	}

	public static Object getJsonValue(JSONArray json, String path) {
		return findJsonValue(json, path);
	}

	/**
	 * Each key selects an object member by name or an array element by number: "items/0/name" on
	 * {"items":[{"name":"a"}]} gives "a". A missing key or too-large index gives null. A key
	 * reached on a scalar is skipped, so that scalar becomes the result. A negative index throws
	 * JSONException, which is logged and gives null. A non-numeric array key throws
	 * NumberFormatException out of the method.
	 */
	private static Object findJsonValue(Object json, String path) {
		String[] keys = path.split("/");
		int size = keys.length;

		try {
			if (size > 0) {
				Object result = json;

				for (int i = 0; i < keys.length; i++) {

					if (result instanceof JSONObject) {
						if (((JSONObject) result).has(keys[i])) {
							result = ((JSONObject) result).get(keys[i]);
						} else {
							return null;
						}
					} else if (result instanceof JSONArray) {
						if (((JSONArray) result).length() > Integer.parseInt(keys[i])) {
							result = ((JSONArray) result).get(Integer.parseInt(keys[i]));
						} else {
							return null;
						}

					}
				}

				return result;
			}
		} catch (JSONException e) {
			Logger.error(new LogException("Error getting JSON value", e), "CONFIGS");
		}
		return null;
	}

	public static String asString(Object value, String defaultValue) {
		if (value != null) {
			return value instanceof String
					? (String) value
					: String.valueOf(value);
		} else {
			return defaultValue;
		}
	}

	public static Boolean asBoolean(Object value, boolean defaultValue, boolean isNeedToLog) {
		if (value != null) {
			if (value instanceof Boolean) {
				return (Boolean) value;
			} else if (value instanceof String) {
				// Accepts "1" or "true" in any case. Every other string, "0" included, returns
				// false rather than the default.
				return "1".equalsIgnoreCase(String.valueOf(value))
						|| Boolean.parseBoolean(String.valueOf(value));
			} else if (value instanceof Integer) {
				// Only positive integers count as true. A type not handled here returns the
				// default.
				return ((Integer) value) > 0;
			} else if (isNeedToLog){

				String message = "Error parse data:" + value + ", Boolean expected here";

				Logger.error(new LogException(message));
			}
		}

		return defaultValue;
	}

	public static Integer asInteger(Object value, boolean isNeedToLog) {
		if (value != null) {
			if (value instanceof Integer) {
				return (Integer) value;
			} else if (value instanceof String) {
				try {
					return Integer.parseInt(String.valueOf(value));
				} catch (NumberFormatException e) {

					if (isNeedToLog) {
						String message = "Error parse data:" + value + ", Integer expected here";

						Logger.error(new LogException(message));
					}
				}
			}
		}

		// Null, non-numeric text or another number type such as Double or Long returns 0, never
		// null.
		return 0;
	}

	public static int getJsonArrayLength(Object value, boolean isNeedToLog){
		if(value != null) {
			if (value instanceof JSONArray) {
				return ((JSONArray) value).length();
			} else if (isNeedToLog){

				String message = "Error parse data:" + value + ", JSONArray expected here";

				Logger.error(new LogException(message));
			}
		}

		// -1 marks a missing or non-array value, distinct from the 0 of an empty array.
		return -1;
	}

	public static boolean matchesAnyPattern(String urlPattern, String[] patterns) {
		boolean isMatchedToPattern = false;
		for (String pattern : patterns) {
			// Only %s is translated. Other regex characters, such as dots, keep their regex
			// meaning, and matches() requires the whole string to fit: "%s.example.com" matches
			// "a.example.com".
			String regex = pattern.replace("%s", ".*");
			if (Pattern.compile(regex).matcher(urlPattern).matches()) {
				isMatchedToPattern = true;
				break;
			}
		}
		return isMatchedToPattern;
	}
}
