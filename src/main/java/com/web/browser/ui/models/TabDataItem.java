/*
 * Holds one browser tab's record (id, parent, session, URL parser, original URL, title and
 * timestamps) and moves it through a Parcel. Identity rests on the id alone, and the parcel write
 * and read must keep the same field order.
 */
package com.web.browser.ui.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.web.browser.components.UrlParser;

public class TabDataItem implements Parcelable {
    public long parentId;
    public long updateTime;
    public long createTime;
    public UrlParser urlParser;
    public long id;
    public String title;
    public long sessionId;
    public String originalUrl;

    /**
     * Gives the tab the id -1 and takes an already built parser.
     */
    public TabDataItem(long parentId, long sessionId, UrlParser url, String originalUrl, String title, long createTime, long updateTime) {
        this(-1, parentId, sessionId, url, originalUrl, title, createTime, updateTime);
    }

    public TabDataItem(long id, long parentId, long sessionId, String url, String originalUrl, String title, long createTime, long updateTime) {
        this(id, parentId, sessionId, new UrlParser(url), originalUrl, title, createTime, updateTime);
    }

    /**
     * A null parser is replaced by one built over "", and an empty or null title falls back to the
     * parser's url field.
     */
    private TabDataItem(long id, long parentId, long sessionId, UrlParser url, String originalUrl, String title, long createTime, long updateTime) {
        this.id = id;
        this.parentId = parentId;
        this.sessionId = sessionId;
        this.urlParser = (url == null) ? new UrlParser("") : url;
        this.title = (TextUtils.isEmpty(title)) ? urlParser.url : title;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.originalUrl = originalUrl;
    }

    /**
     * Changes the URL in place on the shared parser; the title is left unchanged.
     */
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

    /**
     * Tabs match when their ids match, so all items made with the default -1 equal each other.
     */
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
     * Folds the 64-bit id into 32 bits by XOR of its two halves; for example, id 4294967297 (high
     * half 1, low half 1) gives 0.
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
     * Fields are written in a fixed order that the Parcel constructor reads back one for one, so
     * adding or moving a field means changing both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.urlParser.url);
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
        dest.writeString(this.originalUrl);
        dest.writeLong(this.parentId);
        dest.writeLong(this.sessionId);
    }

    /**
     * Reads in the order writeToParcel wrote. The stored title is kept as it is, without the URL
     * fallback the other constructors apply.
     */
    protected TabDataItem(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.urlParser = new UrlParser(in.readString());
        this.createTime = in.readLong();
        this.updateTime = in.readLong();
        this.originalUrl = in.readString();
        this.parentId = in.readLong();
        this.sessionId = in.readLong();
    }
}
