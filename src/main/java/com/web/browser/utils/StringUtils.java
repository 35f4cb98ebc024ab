/*
 * Static string helpers used for URL text and display: counting and trimming slashes, reading a
 * delimited parameter value, filling {key} placeholders from a caller-supplied lookup, undoing a
 * chain of encodings, and building labelled choices from string resources. The methods hold no
 * state and none needs another to be called first; removeTrailingSlash and countSlashes are also
 * used by the URL comparison code.
 */
package com.web.browser.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Base64;

import com.web.browser.managers.Logger;

import iron.web.jalepano.browser.R;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.functions.Func1;

public class StringUtils {
    /**
     * Builds a string of count copies of c; a count of 0 yields an empty string, and a negative
     * count makes the array allocation throw.
     */
    public static String repeat(char c, int count) {
        char[] chars = new char[count];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = c;
        }
        return new String(chars);
    }

    public static int countSlashes(String urlBase) {
        int count = 0;
        if (!TextUtils.isEmpty(urlBase)) {
            for (int i = 0; i < urlBase.length(); i++) {
                if (urlBase.charAt(i) == '/') {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Removes one slash only, so "a//" becomes "a/"; null and empty input come back unchanged.
     */
    public static String removeTrailingSlash(String url) {
        if (TextUtils.isEmpty(url) || url.charAt(url.length() - 1) != '/') {
            return url;
        }
        return url.substring(0, url.length() - 1);
    }

    public static String[] intArrayToStrings(int[] array) {
        String[] stringArray = new String[array.length];
        for (int i = 0; i < array.length; i++) {
            stringArray[i] = String.valueOf(array[i]);
        }
        return stringArray;
    }

    /**
     * Text counts as literal when it is non-empty and has no opening brace, so it holds nothing
     * that replacePlaceholders could expand.
     */
    public static boolean isLiteral(String text) {
        return !TextUtils.isEmpty(text) && !text.contains("{");
    }

    /**
     * Bolds the first occurrence of sub; the span is inclusive at both ends, so text later
     * inserted at either edge also turns bold.
     */
    public static CharSequence highlightSubstring(String s, String sub){
        SpannableStringBuilder sb = new SpannableStringBuilder(s);
        int start = s.indexOf(sub);
        int end = start + sub.length();
        sb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return sb;
    }

    /**
     * Cuts and appends even when the length equals limit exactly: with limit 5, "abcde" becomes
     * "abcde" followed by append.
     */
    public static String truncateAndAppend(String url, int limit, String append) {
        if (url.length() >= limit) {
            return url.substring(0, limit) + append;
        }
        return url;
    }

    /**
     * Scans the template one character at a time, copying plain text and collecting the key
     * between braces; at the closing brace the provider's value is appended, or nothing if it
     * returns null. Keys may hold only ASCII letters, digits, underscore and dot. Example:
     * "a{x.y}b" with a provider returning "Z" gives "aZb". Null or empty templates are returned as
     * they are.
     */
    public static String replacePlaceholders(String template, Func1<String, String> provider) {
        String result = template;
        if(!TextUtils.isEmpty(template)) {
            result = "";
            boolean parsing = false;
            String key = "";
            for(int i = 0; i < template.length(); i++) {
                char symbol = template.charAt(i);
                if (parsing) {
                    if (symbol == '}') {
                        parsing = false;
                        String value = provider.call(key);
                        if (value != null) {
                            result = result + value;
                        }
                        key = "";
                    } else if ((symbol >= 'A' && symbol <= 'Z') || (symbol >= 'a' && symbol <= 'z') || (symbol >= '0' && symbol <= '9') || (symbol ==  '_') || (symbol ==  '.')) {
                        key = key + symbol;
                    } else {
                        // Недопустимый символ в ключе: оставляем текст как есть
                        result = result + "{" + key + symbol;
                        key = "";
                        parsing = false;
                    }
                } else {
                    if (symbol == '{') {
                        parsing = true;
                    } else {
                        result = result + symbol;
                    }
                }
            }
            // An unclosed placeholder at the end is restored, so "x{ab" comes back as "x{ab".
            if(parsing){
                result += "{" + key;
            }
        }
        return result;
    }

    /**
     * Prefixing the delimiter lets a key at the very start match the same pattern as later ones:
     * with "&", "a=1&b=2" and key "b", the search runs over "&a=1&b=2", finds "&b=" and reads up
     * to the next "&" or the end, giving "2". Returns null for empty url or an absent key; an
     * empty value gives "".
     */
    public static String extractParamValue(String url, String defaultDelimiter, String key) {
        String result = null;
        if (!TextUtils.isEmpty(url)) {
            url = defaultDelimiter + url;
            String paramName = defaultDelimiter + key + "=";
            int i = url.indexOf(paramName);
            if (i != -1) {
                int valuePos = i + paramName.length();
                int end = url.indexOf(defaultDelimiter, valuePos);
                if (end != -1) {
                    result = url.substring(valuePos, end);
                } else {
                    result = url.substring(valuePos);
                }
            }
        }
        return result;
    }

    /**
     * Modes are split on "->" and the list is reversed, so the last mode named is undone first:
     * "url_encode->base64" base64-decodes and then URL-decodes. Unknown modes and "none" leave the
     * text as it is; any decoding failure is logged and the untouched referral is returned.
     */
    public static String decodeChain(String referral, String encodeMode) {
       final String separator = "->";
       List<String> methods = Arrays.asList(TextUtils.split(encodeMode, separator));
       Collections.reverse(methods);
       String result = referral;
       for (String mode: methods) {
            try {
                if(mode.equals("base64")) {
                    result = new String(Base64.decode(result, Base64.DEFAULT), "UTF-8");
                } else if(mode.equals("none")){
                    // без преобразования
                } else if(mode.equals("url_encode")) {
                    result = URLDecoder.decode(result, "UTF-8");
                }
            } catch (Exception e){
                Logger.error(e, "Unsupported encode mode:" + mode + " for referral:" + referral);
                return referral;
            }
        }
        return result;
    }

    /**
     * Produces eight labels: the until-application-dies text, then the hours mask formatted with
     * each of the six values, then the never-expires text.
     */
    public static String[] getSessionLifetimeOptions(Context context){
        String mask = context.getString(R.string.session_lifetime_until_x_hours);
        String[] hours = new String[]{
            String.format(mask, "0,5"),
            String.format(mask, "1"),
            String.format(mask, "3"),
            String.format(mask, "6"),
            String.format(mask, "12"),
            String.format(mask, "24")
        };

        // Two extra slots hold the fixed first and last labels; arraycopy fills positions 1 to 6
        // between them.
        String[] res = new String[hours.length + 2];
        res[0] = context.getString(R.string.session_lifetime_until_application_dies);
        res[res.length - 1] = context.getString(R.string.session_lifetime_never_expires);
        System.arraycopy(hours, 0, res, 1, hours.length);
        return res;
    }
}
