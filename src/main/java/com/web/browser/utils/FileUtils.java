/*
 * Builds file names for saved web view state, images and downloads, finds the app's storage
 * directories, and provides small file helpers: existence checks, deletion, SHA-256 hashing,
 * writing Base64Data bytes, MIME lookup by extension and reading asset text. Most paths sit under
 * App.getInstance().getFilesDir(). Tab screenshots and large favicons go in its "history"
 * subdirectory, which getHistoryDir creates on demand and clearHistoryFiles empties by name
 * prefix. When a URL gives no usable name, the name builders fall back to a prefix plus a
 * TimeUtils timestamp. Asset text can be read on the calling thread or, through readTextAsync, on
 * the RxJava io scheduler.
 */
package com.web.browser.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.web.browser.App;
import com.web.browser.managers.LogException;
import com.web.browser.managers.Logger;
import com.web.browser.network.FileNameDontHavePointException;
import com.web.browser.network.models.Base64Data;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FileUtils {
    public static String buildWebViewFileName(long tabNumberKey) {
        // Name of a tab's saved web view file, which getWebViewFile places in the files dir; for
        // example, key 7 gives "browser.webview.7".
        return "browser.webview." + String.valueOf(tabNumberKey);
    }

    public static String buildImageFileName(String fileType) {
        // A null or empty type falls back to "jpg" as the extension.
        return buildTimestampedFileName(null, "img", TextUtils.isEmpty(fileType) ? "jpg" : fileType);
    }

    public static String buildDefaultImageFileName(String defaultImageUrl) {
        // Uses the URL's last path segment when it contains a dot; otherwise the name is
        // "img_<timestamp>.jpg".
        return buildTimestampedFileName(defaultImageUrl, "img", "jpg");
    }

    public static String buildFileName(String url, String contentDispositionHeader, String mimetype) {
        // URLUtil guesses from the URL, Content-Disposition header and MIME type. Only an empty
        // guess falls through to the timestamped builder, whose empty suffix leaves a name ending
        // in a dot, such as "file_<timestamp>.".
        String fileName = URLUtil.guessFileName(url, contentDispositionHeader, mimetype);
        return TextUtils.isEmpty(fileName) ? buildTimestampedFileName(url, "file", "") : fileName;
    }

    private static String buildTimestampedFileName(String url, String prefix, String suffix) {
        if (UrlUtils.isHttpUrl(url)) {
            Uri uri = Uri.parse(url);
            String lastSegment = uri.getLastPathSegment();
            if (lastSegment != null && lastSegment.contains(".")) {
                return uri.getLastPathSegment();
            }
        }

        return String.format("%1$s_%2$s.%3$s", prefix, TimeUtils.getTimestamp(), suffix);
    }

    /**
     * Goes through getHistoryDir, so this call also creates the history directory if it is
     * missing.
     */
    public static File getCurrentHistoryDir() {
        return getHistoryDir(App.getInstance());
    }

    /**
     * getAppFilesDir, getAppFilesRoot and getAppFilesBase all return the same files dir.
     * MigrationHelper.migrateTabsCache scans it through getAppFilesBase.
     */
    public static File getAppFilesDir() {
        return App.getInstance().getFilesDir();
    }

    public static File getAppFilesRoot() {
        return App.getInstance().getFilesDir();
    }

    public static File getAppFilesBase() {
        return App.getInstance().getFilesDir();
    }

    public static File getWebViewFile(long tabKey) {
        return new File(App.getInstance().getFilesDir(), buildWebViewFileName(tabKey));
    }

    /**
     * Large favicons are keyed by host, so all pages of one site share a file. When UrlUtils finds
     * no host, the URL's hashCode is used instead. A null or empty URL leaves the bare prefix
     * "favicon_large_".
     */
    public static File getLargeFaviconFile(String url) {
        File appFilesDir = getHistoryDir(App.getInstance());
        String fileName = "favicon_large_";
        String host = UrlUtils.getHost(url);
        if (host == null) {
            Logger.warn("buildNameLargeFavoriteIcon() called with unresolved url:" + url);
            host = !TextUtils.isEmpty(url) ? String.valueOf(url.hashCode()) : "";
        }
        fileName += host;
        return new File(appFilesDir, fileName);
    }

    public static File getTabScreenshotFile(long tabKey, String url) {
        File appFilesDir = getHistoryDir(App.getInstance());
        String fileName = "tab_screenshot_";
        String host = UrlUtils.getHost(url);
        if (host == null) {
            host = "";
        }
        // The key and host are joined with no separator: tab 3 on example.com gives
        // "tab_screenshot_3example.com". With no host, only the key remains.
        fileName += String.valueOf(tabKey) + host;
        return new File(appFilesDir, fileName);
    }

    public static File getDownloadsDir() {
        // This is the shared public Downloads directory on external storage, not an app-private
        // one.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public static boolean hasFileInFilesDir(String filename) {
        return new File(App.getInstance().getFilesDir(), filename).exists();
    }

    public static boolean isExistingFile(File file) {
        return file.exists() && file.isFile();
    }

    public static boolean isExistingDirectory(File dir) {
        return dir.exists() && dir.isDirectory();
    }

    public static boolean deleteRegularFile(File file) {
        // Delete is attempted only on an existing regular file, so directories and missing paths
        // return false untouched.
        return isExistingFile(file) ? file.delete() : false;
    }

    /**
     * Deletes only names with the two prefixes used by getTabScreenshotFile and
     * getLargeFaviconFile. A failed delete is logged and the loop goes on.
     */
    public static void clearHistoryFiles(Context context) {
        FileFilter filter = (file) -> file != null && (
                file.getName().startsWith("tab_screenshot_") ||
                file.getName().startsWith("favicon_large_"));

        File historyDir = getHistoryDir(context);

        if (historyDir.isDirectory()) {
            File[] files = historyDir.listFiles(filter);

            // listFiles returns null on an I/O error, and then nothing is deleted.
            if (files != null) {
                for (File file : files) {
                    if (!file.delete()) {
                        Logger.warn("file with fileName " + file.getName() + " wasn't deleted");
                    }
                }
            }
        }
    }

    /**
     * Creates files/history with a single mkdir. A failure is only logged, and the File is
     * returned either way, so callers may receive a path that does not exist.
     */
    public static File getHistoryDir(Context context) {
        File historyFile = new File(context.getFilesDir(), "history");

        if (!historyFile.exists()) {
            if (!historyFile.mkdir()) {
                Logger.warn("problem with create 'history' file");
            }
        }

        return historyFile;
    }

    /**
     * Feeds the file to the digest in 1 KB chunks rather than loading it whole. Returns 64
     * lowercase hex characters, or null when the file is missing, is not a regular file, or cannot
     * be read.
     */
    public static String computeSha256(File file) {
        if (isExistingFile(file)) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                MessageDigest digest = MessageDigest.getInstance("SHA-256");

                byte[] bytes = new byte[1024];
                int byteCount;
                while ((byteCount = fileInputStream.read(bytes)) != -1) {
                    digest.update(bytes, 0, byteCount);
                }

                byte[] fileDigest = digest.digest();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < fileDigest.length; i++) {
                    // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1
                    // to keep a zero-padded pair. For example, byte 0x0a becomes 0x10a, then
                    // "10a", then "0a".
                    sb.append(Integer.toString((fileDigest[i] & 0xff) + 0x100, 16).substring(1));
                }

                return sb.toString();
            } catch (NoSuchAlgorithmException|IOException e) {
                Logger.error(new LogException("Error generate SHA-256", e));

            } finally {
                // The finally block closes the stream on both the successful return and the error
                // path.
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (IOException e) {
                    Logger.error(new LogException("Error close inputStream after generate SHA-256", e));
                }
            }
        }
        return null;
    }

    /**
     * Creates the folder with one mkdir when it is absent, replaces any existing regular file of
     * that name, and writes banner.bytes. An IOException propagates to the caller after the stream
     * is closed.
     */
    public static File saveBase64ToFile(Base64Data banner, String fileName, File folder) throws IOException {
        File outputFile = null;
        BufferedOutputStream bufferedOutputStream = null;
        FileOutputStream fileOutputStream = null;
        // Throws only when the folder is absent and cannot be made; an existing folder passes.
        if (!folder.exists() ? !folder.mkdir() : false) {
            throw new IOException("Can't create folder " + folder.getAbsolutePath());
        }

        try {
            outputFile = new File(folder, fileName);
            FileUtils.deleteRegularFile(outputFile);
            outputFile.createNewFile();
            fileOutputStream = new FileOutputStream(outputFile);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            bufferedOutputStream.write(banner.bytes);
            bufferedOutputStream.flush();
        } finally {
            // Closing the buffered wrapper also closes the file stream beneath it. The plain
            // stream is closed directly only when the wrapper was never created.
            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();
            } else if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
        return outputFile;
    }

    public static String getMimeType(String url) {

        String mimeType;
        try {
            String extension = getFileExtension(url);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = "*/*";
            }
        } catch (FileNameDontHavePointException e) {
            Logger.warn("Error getting mimeType", "DOWNLOAD");
            mimeType = "*/*";
        }

        return mimeType;
    }

    private static String getFileExtension(String path) throws FileNameDontHavePointException {
        // Uses the last dot, so "a.tar.gz" gives "gz". A trailing dot gives an empty extension,
        // and a null path throws NullPointerException.
        int index = path.lastIndexOf(".");
        if (index == -1) {
            throw new FileNameDontHavePointException();
        } else {
            return path.substring(index + 1);
        }
    }

    /**
     * Case-insensitive, so "PHOTO.JPG" matches. A name with no dot returns false.
     */
    public static boolean isImageFileName(String fileName) {
        String[] imageExtensions = new String[]{"jpg", "png", "gif", "jpeg"};
        List<String> imageExtensionsList = Arrays.asList(imageExtensions);
        try {
            return imageExtensionsList.contains(getFileExtension(fileName).toLowerCase());
        } catch (FileNameDontHavePointException e) {
            return false;
        }
    }

    /**
     * Emits the asset's text once, with the read done on the io scheduler. Subscribers receive ""
     * when the asset cannot be opened and null when reading fails partway.
     */
    public static Observable<String> readTextAsync(String name) {
        return Observable.just(name)
                .subscribeOn(Schedulers.io())
                .map(FileUtils::readAssetTextAsync);
    }

    /**
     * Same steps as readAssetText apart from the log message. It is package-private because only
     * readTextAsync uses it.
     */
    static String readAssetTextAsync(String name) {
        String text = "";

        try {
            InputStream stream = App.getInstance().getAssets().open(name);
            text = readStreamToString(stream);


        } catch (IOException e) {
            Logger.error(new LogException("Error async parse file from assets", e));
        }

        return text;
    }

    /**
     * Reads on the calling thread and returns "" if the asset cannot be opened.
     */
    public static String readAssetText(String name) {
        String text = "";

        try {
            InputStream stream = App.getInstance().getAssets().open(name);
            text = readStreamToString(stream);
        } catch (IOException e) {
            Logger.error(new LogException("Error parse file from assets", e));
        }

        return text;
    }

    /**
     * Joins lines with no separator, so line breaks are lost: "a\nb" becomes "ab". The reader uses
     * the platform default charset. Returns null, not "", on a read error. Closing the reader in
     * finally also closes the stream.
     */
    private static String readStreamToString(InputStream stream) {
        BufferedReader br = null;
        String text = null;
        StringBuilder sb;

        Func1<String, Boolean> filter = (str) -> str != null;

        try {
            br = new BufferedReader(new InputStreamReader(stream));
            String line;

            sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                if (filter.call(line)) {
                    sb.length();
                    sb.append(line);
                }
            }

            text = sb.toString();

        } catch (IOException e) {
            Logger.error(new LogException("Error convert stream to string", e));

        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Logger.error(new LogException("Error close reader after read data", e));
                }
            }
        }
        return text;
    }
}
