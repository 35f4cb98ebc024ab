/*
 * Wraps WebView platform calls: building the user agent string, reading the installed WebView
 * package version, wiping form, login and web storage data, and splitting an image data URL into
 * bytes and MIME type. Methods that take no Context use the application from App.getInstance().
 */
package com.web.browser.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import com.web.browser.App;
import com.web.browser.managers.Logger;
import com.web.browser.network.models.Base64Data;

public class WebUtils {
    /**
     * From API 17 the default agent is used with the "; wv" marker removed; older releases get the
     * fixed string "Android".
     */
    public static String getUserAgent() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            String agent = WebSettings.getDefaultUserAgent(App.getInstance());
            return agent.replace("; wv", "");
        } else {
            return "Android";
        }
    }

    /**
     * Returns the version name of the WebView package named below, or "" when that package is not
     * installed.
     */
    public static String getWebViewVersion() {
        try {
            String webViewPackage = "com.google.android.webview";
            PackageManager pm = App.getInstance().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(webViewPackage, 0);
            if (pi != null) {
                return pi.versionName;
            }

        } catch (PackageManager.NameNotFoundException e){
            Logger.warn("Error of getting packageInfo description:" + e.getMessage() + ", name of webView on device:" + WebView.class.getName());
        }

        return "";
    }

    public static void clearFormData(Context context) {
        WebViewDatabase webViewDatabase = WebViewDatabase.getInstance(context);
        webViewDatabase.clearFormData();
    }

    public static void clearAuthData(Context context) {
        WebViewDatabase webViewDatabase = WebViewDatabase.getInstance(context);
        webViewDatabase.clearHttpAuthUsernamePassword();
        // clearUsernamePassword is called only below API 18.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webViewDatabase.clearUsernamePassword();
        }
    }

    public static void clearWebStorage() {
        WebStorage.getInstance().deleteAllData();
    }

    /**
     * Expects the form data:image/<type>;base64,<payload>: the text after "base64," is decoded,
     * and the MIME type is the text between "image/" and the next ';', so
     * "data:image/png;base64,..." gives "png".
     */
    public static Base64Data parseBase64DataUrl(String dataUrl){
        int startBase = dataUrl.indexOf("base64,") + "base64,".length();
        String base64Image = dataUrl.substring(startBase);
        final byte[] imageData = Base64.decode(base64Image, Base64.DEFAULT);

        int startMimeType = dataUrl.indexOf("image/") + "image/".length();
        String mimeType = dataUrl.substring(startMimeType, dataUrl.indexOf(";", startMimeType));

        Base64Data data = new Base64Data();
        data.bytes = imageData;
        data.mimeType = mimeType;

        return data;
    }
}
