/*
 * Static URL helpers that parse, normalize and compare address strings. getScheme is a
 * hand-written scheme scanner on which normalizeUrl, isHttpUrl and urlsMatch build. getHost runs
 * normalizeUrl first so bare host names gain an http scheme before java.net.URL parses them, and
 * isSameHost compares the hosts it returns. The matching methods return false when either URL is
 * null.
 */
package com.web.browser.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.web.browser.managers.LogException;
import com.web.browser.managers.Logger;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.EnumSet;

public final class UrlUtils {
    /**
     * Returns "" for null or empty text, and also, after logging, if UTF-8 is reported
     * unsupported.
     */
    public static String urlEncode(String text) {
        String encoded = "";
        if (!TextUtils.isEmpty(text)) {
            try {
                encoded = URLEncoder.encode(text, "utf-8");
            } catch (UnsupportedEncodingException e) {
                Logger.error(new LogException("Error encode string:" + text));
            }
        }
        return encoded;
    }

    public static boolean urlsMatch(String urlFirst, String urlSecond, EnumSet<UrlCompareParam> options) {
        if(urlFirst == null || urlSecond == null) {
            return false;
        }

        if(urlFirst == urlSecond || urlFirst.equalsIgnoreCase(urlSecond)) {
            return true;
        }

        if(options.contains(UrlCompareParam.IGNORE_URL_SHEME)) {
            String scheme = getScheme(urlFirst);
            if (!TextUtils.isEmpty(scheme)) {
                urlFirst = urlFirst.substring(scheme.length()).replaceFirst("^:(//)?", "");
            }
            String scheme2 = getScheme(urlSecond);
            if (!TextUtils.isEmpty(scheme2)) {
                urlSecond = urlSecond.substring(scheme2.length()).replaceFirst("^:(//)?", "");
            }
        }

        if(options.contains(UrlCompareParam.IGNORE_TRAILING_SLASH)) {
            urlFirst = StringUtils.removeTrailingSlash(urlFirst);
            urlSecond = StringUtils.removeTrailingSlash(urlSecond);
        }

        if(options.contains(UrlCompareParam.IGNORE_WWW)) {
            urlFirst = urlFirst.replace("www.", "");
            urlSecond = urlSecond.replace("www.", "");
        }

        return urlFirst.equalsIgnoreCase(urlSecond);
    }

    /** Проверить равность адресов с учетом игнорирования последнего слеша. Регистр не важен.
     *
     * @param url1 url 1
     * @param url2 url 2
     * @return Результат проверки
     */
    public static boolean isSameUrlIgnoringSlash(String url1, String url2){
        if (url1 == null || url2 == null){
            return false;
        }

        url1 = StringUtils.removeTrailingSlash(url1);
        url2 = StringUtils.removeTrailingSlash(url2);

        return url1.equalsIgnoreCase(url2);
    }

    public static String getHost(String url) {
        String host = null;

        if (!TextUtils.isEmpty(url)) {
            try {
                url = normalizeUrl(url);
                host = new URL(url).getHost();
                if (host.startsWith("www.")) {
                    host = host.substring(4);
                }
            } catch (MalformedURLException ex) {
                //ignore
            }
        }

        return host;
    }

    /**
     * Cuts at the last dot: "a.b.com" becomes "a.b"; strings without a dot, and null, come back
     * unchanged.
     */
    public static String stripExtension(String url) {
        String stripped = null;

        if (!TextUtils.isEmpty(url) && url.contains(".")) {
            int i = url.lastIndexOf(".");
            stripped = url.substring(0, i);
        } else {
            stripped = url;
        }

        return stripped;
    }

    /**
     * Unlike StringUtils.truncateAndAppend, a URL of exactly 100 characters is left as it is; only
     * longer ones get the tail.
     */
    public static String truncateUrl(String url) {
        final int LIMIT = 100;
        final String TAIL = "...";

        return url.length() > LIMIT ? url.substring(0, LIMIT) + TAIL : url;
    }

    /**
     * Hosts that differ only after their last dot count as the same, since "a.com" and "a.org"
     * both reduce to "a". The result is false when either host cannot be found.
     */
    public static boolean isSameHost(String url1, String url2) {
        boolean result = true;

        String host1 = getHost(url1);
        String host2 = getHost(url2);

        if (TextUtils.isEmpty(host1) || TextUtils.isEmpty(host2)) {
            result = false;
        } else {
            host1 = host1.trim().toLowerCase();
            host2 = host2.trim().toLowerCase();

            if (!host1.equals(host2)) {
                String h1 = stripExtension(host1);
                String h2 = stripExtension(host2);

                result = h1.equals(h2);
            }
        }

        return result;
    }

    //Возвращает url с меньшим числом слэшей в пути (без параметров запроса);
    //при равенстве предпочитает url2, если он не длиннее url1
    public static String choosePreferredUrl(String url1, String url2) {
        // url1 is returned as it is when either URL is empty.
        String resultUrl = url1;

        if(!TextUtils.isEmpty(url1) && !TextUtils.isEmpty(url2)) {
            String urlCard2 = url2;

            //отбрасываем параметры запроса
            int queryStart2 = url2.indexOf("?");
            if (queryStart2 != -1) {
                urlCard2 = url2.substring(0, queryStart2);
            }

            String urlCard1 = url1;
            int queryStart1 = url1.indexOf("?");
            if (queryStart1 != -1) {
                urlCard1 = url1.substring(0, queryStart1);
            }

            //последний может быть и не слэшем
            if (urlCard2.charAt(urlCard2.length() - 1) == '/') {
                urlCard2 = urlCard2.substring(0, urlCard2.length() - 1);
            }

            if (urlCard1.charAt(urlCard1.length() - 1) == '/') {
                urlCard1 = urlCard1.substring(0, urlCard1.length() - 1);
            }

            int slashes2 = StringUtils.countSlashes(urlCard2);
            int slashes1 = StringUtils.countSlashes(urlCard1);
            if (slashes2 < slashes1) {
                // url2 has fewer slashes
                resultUrl = url2;
            } else if(slashes2 == slashes1){
                //если равно - сравниваем длину целиком
                if(url2.length() <= url1.length()) {
                    resultUrl = url2;
                }
            }
        }

        return resultUrl;
    }

    // Добавляет схему http при её отсутствии и приводит схему к нижнему регистру
    public static String normalizeUrl(String url) {
        if(TextUtils.isEmpty(url)){
            return url;
        }
        url = url.trim();
        // Trimming can leave an empty string, which is returned.
        if(TextUtils.isEmpty(url)){
            return url;
        }

        String defaultScheme = "http";

        String scheme = getScheme(url);

        boolean isValid = !TextUtils.isEmpty(scheme);

        if(isValid) {
            if(scheme.equals("http") || scheme.equals("https")) {
                isValid = Patterns.WEB_URL.matcher(url).matches();
            }

            if(isValid) {
                int positionOfColon = url.indexOf(':');
                if (positionOfColon != -1) {
                    String schemePart = url.substring(0, positionOfColon);
                    schemePart = schemePart.toLowerCase();

                    String urlPart = url.substring(positionOfColon);
                    url = schemePart + urlPart;
                }
            }
        } else {
            if (url.indexOf(' ') == -1 &&
                url.indexOf('.') != -1 &&
                url.indexOf('@') == -1) {
                String s = defaultScheme + "://" + url;
                boolean isValid2 = Patterns.WEB_URL.matcher(s).matches();
                if(isValid2) {
                    url = s;
                }
            }
        }

        return url;
    }

    public static String getScheme(String url) {
        if(TextUtils.isEmpty(url)){
            return null;
        }

        String scheme = "";
        url = url.trim();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == ':') {
                if (scheme.isEmpty() ||
                    (url.length() - i) <= 1 ||
                    url.indexOf(' ', i + 1) != -1) {
                    //схема должна быть непустой, после ':' должен быть текст без пробелов
                    return null;
                }
                return scheme.toLowerCase();
            } else if (!scheme.isEmpty() &&
                      ((c >= '0' && c <= '9') ||
                        c == '+' ||
                        c == '-' ||
                        c == '.')) {
                scheme += c;
            } else if ((c >= 'A' && c <= 'Z') ||
                         (c >= 'a' && c <= 'z')) {
                scheme += c;
            } else {
                return null;
            }
        }
        return null;
    }

    public static String getQueryParam(String url, String paramName) {
        String result = null;
        // isHttpUrl also accepts any non-http scheme it can parse, such as "mailto:x", which has
        // no query to read.
        if (isHttpUrl(url)) {
            // Only hierarchical URIs have a query that getQueryParameter can read; the result
            // stays null when the parameter is absent.
            Uri uri = Uri.parse(url);
            if (uri.isHierarchical()) {
                result = uri.getQueryParameter(paramName);
            }
        }
        return result;
    }

    /**
     * Returns the first parameter name whose value equals value ignoring case, or "" when none
     * matches or the URI is not hierarchical.
     */
    public static String findQueryParamName(String url, String value) {
        String result = "";
        Uri uri = Uri.parse(url);
        if (uri.isHierarchical()) {
            for (String paramName : uri.getQueryParameterNames()) {
                if (paramName != null) {
                    String val = uri.getQueryParameter(paramName);
                    if (val != null && val.equalsIgnoreCase(value)) {
                        result = paramName;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Any non-empty scheme counts, and http or https URLs must also match Patterns.WEB_URL; text
     * with no scheme, such as "a.com", gives false.
     */
    public static boolean isHttpUrl(String url){
        if(!TextUtils.isEmpty(url)){
            String scheme = getScheme(url);
            boolean isValid = !TextUtils.isEmpty(scheme);
            if(isValid) {
                if(scheme.equals("http") || scheme.equals("https")) {
                    isValid = Patterns.WEB_URL.matcher(url).matches();
                }
            }
            return isValid;
        }
        return false;
    }

    /**
     * Braces are removed first so a URL template holding {key} placeholders can pass the pattern
     * check.
     */
    public static boolean isValidWebUrl(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            url = url.replace("{", "");
            url = url.replace("}", "");
            result = Patterns.WEB_URL.matcher(url).matches();
        }
        return result;
    }

    /**
     * Matches the marker anywhere in the string, not only at its start.
     */
    public static boolean isDataImageUrl(String url) {
        return url.contains("data:image/");
    }
}
