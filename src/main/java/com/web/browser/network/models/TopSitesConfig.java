/*
 * Parses a JSON array of top-site entries and builds one TopSiteItem per index from its id,
 * description, url, monetized flag and base64 thumbnail. Each thumbnail is decoded and written to
 * a file in the app files directory named after the entry id. The item carries that file's URI.
 * Empty or malformed JSON leaves items null, so getTopSites returns an empty list.
 */
package com.web.browser.network.models;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.web.browser.managers.LogException;
import com.web.browser.managers.Logger;
import com.web.browser.utils.FileUtils;
import com.web.browser.utils.JsonParserUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TopSitesConfig {
    /**
     * getTopSites passes these to matchesAnyPattern to decide the isEncoded flag for the monetized
     * value.
     */
    public static final String[] keyFormats = { "%s/id", "%s/url" };
    private JSONArray items = null;

    public TopSitesConfig(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                items = new JSONArray(json);
            } catch (JSONException e) {
                Logger.error(
                        new LogException("Error convert to json: " + json, e),
                        "CONFIGS");
            }
        }
    }

    /**
     * Fills the format with the index, so "%s/url" at index 2 reads key "2/url". A missing value
     * becomes "".
     */
    private String getItemString(String keyFormat, int index) {
        return JsonParserUtils.asString(
                JsonParserUtils.getJsonValue(items,
                        String.format(keyFormat, index)), "");
    }

    public final List<TopSiteItem> getTopSites() {
        List<TopSiteItem> result = new ArrayList<>();
        int length = items == null ? 0 : items.length();
        for (int index = 0; index < length; index++) {
            String id = getItemString("%s/id", index);
            String title = getItemString("%s/description", index);
            String url = getItemString("%s/url", index);

            // The key is built the same way, so index 0 reads "0/monetized".
            int monetized = JsonParserUtils.asInteger(
                    JsonParserUtils.getJsonValue(items,
                    String.format("%s/monetized", index)),
                    JsonParserUtils.matchesAnyPattern("%s/monetized", keyFormats));

            String thumb = getItemString("%s/image/thumb", index);
            // saveThumbnail runs for every entry, even one without a thumb, and the item always
            // gets the URI of the returned file.
            String thumbImage = Uri.fromFile(saveThumbnail(thumb, id)).toString();
            result.add(new TopSiteItem(id, title, url, monetized, thumbImage));
        }
        return result;
    }

    private static File saveThumbnail(String base64Image, String id) {
        // Drops everything up to the first comma, so "data:image/png;base64,AAAA" becomes "AAAA".
        // With no comma, indexOf returns -1 and the whole string is kept.
        base64Image = base64Image.substring(base64Image.indexOf(",") + 1);

        // getName keeps only the last path segment of the id, so an id "a/b" writes to file "b" in
        // the files directory. Entries with the same name overwrite each other.
        File outputFile = new File(FileUtils.getAppFilesDir(), new File(id).getName());
        FileOutputStream output = null;
        try {
            byte[] bytesImage = Base64.decode(base64Image, Base64.DEFAULT);
            // createNewFile returns false for an existing file, and FileOutputStream then
            // truncates it anyway.
            outputFile.createNewFile();
            output = new FileOutputStream(outputFile);
            output.write(bytesImage);
        } catch (Exception e) {
            Logger.error(new LogException("Problems with save image " + id, e),
                    "DB");
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    Logger.error(new LogException("Problems to close " +
                            "FileOutputStream " + id, e), "DB");
                }
            }
        }

        // The file is returned even if decoding or writing failed, so it may be missing, empty or
        // partly written.
        return outputFile;
    }
}
