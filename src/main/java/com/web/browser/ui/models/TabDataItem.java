package com.web.browser.ui.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.web.browser.components.UrlParser;

/**
 * An open tab's state. Two items are equal only when their ids match.
 */
public class TabDataItem implements Parcelable {
    public long createdTime;
    public long lastAccessTime;
    public long scrollPosition;
    public UrlParser urlParser;
    public long id;
    public String title;
    public long parentId;
    public String sessionState;

    /**
     * The id is set to -1 here. Because equals compares only ids, every item built this way equals
     * every other one.
     */
    public TabDataItem(long createdTime, long parentId, UrlParser url, String sessionState, String title, long scrollPosition, long lastTimeVisited) {
        this(-1, createdTime, parentId, url, sessionState, title, scrollPosition, lastTimeVisited);
    }

    public TabDataItem(long id, long createdTime, long parentId, String url, String sessionState, String title, long scrollPosition, long lastAccessTime) {
        this(id, createdTime, parentId, new UrlParser(url), sessionState, title, scrollPosition, lastAccessTime);
    }

    /**
     * A null url becomes an empty UrlParser, so urlParser is never null. An empty or null title
     * falls back to the URL text.
     */
    private TabDataItem(long id, long createdTime, long parentId, UrlParser url, String sessionState, String title, long scrollPosition, long lastAccessTime) {
        this.id = id;
        this.createdTime = createdTime;
        this.parentId = parentId;
        this.urlParser = (url == null) ? new UrlParser("") : url;
        this.title = (TextUtils.isEmpty(title)) ? urlParser.url : title;
        this.scrollPosition = scrollPosition;
        this.lastAccessTime = lastAccessTime;
        this.sessionState = sessionState;
    }

    public final void updateUrl(String value) {
        urlParser.setUrl(value);
    }

    public static final Creator<TabDataItem> CREATOR = new Creator<TabDataItem>() {
        @Override
        public TabDataItem createFromParcel(Parcel source) {
            return new TabDataItem(source);
        }

        @Override
        public TabDataItem[] newArray(int size) {
            return new TabDataItem[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TabDataItem that = (TabDataItem) o;

        return id == that.id;

    }

    /**
     * This folds the 64-bit id into 32 bits the same way Long.hashCode does, which keeps it
     * consistent with equals.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ id >>> 32);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order, and the Parcel constructor must read them back in
     * exactly that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.urlParser.url);
        dest.writeLong(this.scrollPosition);
        dest.writeLong(this.lastAccessTime);
        dest.writeString(this.sessionState);
    }

    /**
     * The reads mirror writeToParcel field by field. Adding or reordering a field means changing
     * both places.
     */
    protected TabDataItem(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.urlParser = new UrlParser(in.readString());
        this.scrollPosition = in.readLong();
        this.lastAccessTime = in.readLong();
        this.sessionState = in.readString();
    }
}
