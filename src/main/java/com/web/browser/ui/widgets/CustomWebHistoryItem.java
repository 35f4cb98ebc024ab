/*
 * Holds one history entry and writes it to a Parcel so a tab's history survives being saved and
 * restored. The Parcel constructor must read the fields in the same order writeToParcel writes
 * them: url, title, redirects, searchQuery.
 */
package com.web.browser.ui.widgets;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a tab's CustomWebHistory: the url shown, the page title once known, the urls the
 * entry was redirected from, and the query typed by the user when the entry is a search.
 */
public class CustomWebHistoryItem implements Parcelable {

    public String url;
    public String title;
    /**
     * Urls this entry had before it was redirected to {@link #url}, oldest first.
     */
    public List<String> redirects = new ArrayList<>();
    /**
     * The text the user typed when this entry is a search, otherwise null.
     */
    public String searchQuery;

    public CustomWebHistoryItem(String url) {
        // A null query marks an entry that is not a search.
        this(url, null);
    }

    public CustomWebHistoryItem(String url, String searchQuery) {
        this.url = url;
        this.searchQuery = searchQuery;
    }

    /**
     * Reads in exactly the order writeToParcel wrote; adding a field means appending it at the
     * same position in both.
     */
    protected CustomWebHistoryItem(Parcel in) {
        url = in.readString();
        title = in.readString();
        // readStringList appends into the list it is given, which is why redirects is created by
        // its field initializer before this line runs.
        in.readStringList(redirects);
        searchQuery = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeStringList(redirects);
        dest.writeString(searchQuery);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<CustomWebHistoryItem> CREATOR = new Creator<CustomWebHistoryItem>() {
        @Override
        public CustomWebHistoryItem createFromParcel(Parcel in) {
            return new CustomWebHistoryItem(in);
        }

        @Override
        public CustomWebHistoryItem[] newArray(int size) {
            return new CustomWebHistoryItem[size];
        }
    };
}
