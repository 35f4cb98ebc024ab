/*
 * Keeps one tab's back-forward list as CustomWebHistoryItem entries plus the index of the entry
 * shown, and moves that index the way a browser does on add, back and forward. addItem trims the
 * forward entries first, so the newest page opened is always the last entry. updateCurrentUrl
 * rewrites the current entry in place and keeps the url it replaces among that entry's redirects.
 * onItemRestored copies titles, queries and redirects from these entries onto entries rebuilt
 * elsewhere. For the parcel, tabId, currentIndex and items are written in that order and the
 * parcel constructor reads them back in the same order.
 */
package com.web.browser.components;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.web.browser.ui.widgets.CustomWebHistoryItem;
import com.web.browser.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The back-forward history of one tab as the browser sees it: the entries with their redirects,
 * titles and search queries, and the index of the entry shown. It is kept beside WebView's own
 * history and saved with the tab's state.
 */
public class CustomWebHistory implements Parcelable {

    /**
     * Carried through the parcel with the entries; no method here reads it.
     */
    public long tabId;
    /**
     * Index of the entry shown in {@link #items}; -1 while the history is empty.
     */
    public int currentIndex = -1;
    /**
     * Oldest entry first; currentIndex points into this list, and the methods here keep it in
     * range or at -1.
     */
    public List<CustomWebHistoryItem> items = new ArrayList<>();

    public CustomWebHistory() {
    }

    public CustomWebHistoryItem getCurrentItem() {
        // Returns null rather than throwing while the history is empty, because getItem treats -1
        // as out of range.
        return getItem(currentIndex);
    }

    public CustomWebHistoryItem getItem(int index) {
        // Any index outside 0..size-1 gives null, so callers can pass -1 or size() without a
        // check.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /**
     * The url of the current entry, or "" when there is none.
     */
    public String getCurrentUrl() {
        CustomWebHistoryItem item = getCurrentItem();
        return item != null && item.url != null ? item.url : "";
    }

    /**
     * The url of the newest entry, or "" when there is none.
     */
    public String getLastUrl() {
        // On an empty list the index is -1, so getItem gives null and the result is "".
        CustomWebHistoryItem item = getItem(items.size() - 1);
        return item != null && item.url != null ? item.url : "";
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * True when the current entry was opened as a search.
     */
    public boolean isSearch() {
        CustomWebHistoryItem item = getCurrentItem();
        return item != null && !TextUtils.isEmpty(item.searchQuery);
    }

    /**
     * Adds an entry after the current one; the entries the user could have gone forward to are
     * dropped, as a browser does when a new page opens.
     */
    public void addItem(CustomWebHistoryItem item) {
        // With [A, B, C] and currentIndex 0, addItem(D) first removes C and B, leaving [A, D] with
        // currentIndex 1.
        trim();
        items.add(item);
        currentIndex = items.size() - 1;
    }

    public void addUrl(String url) {
        addItem(new CustomWebHistoryItem(url));
    }

    /**
     * The current entry now shows url (a redirect or a url change of the same page); the url it
     * had is kept among its redirects. With no current entry a new one is added.
     */
    public void updateCurrentUrl(String url) {
        CustomWebHistoryItem item = getCurrentItem();
        if (item == null) {
            // An empty history turns the first url change into a new entry instead of dropping it.
            addUrl(url);
            return;
        }
        // The old url is saved once, only when it really changes: a page A redirected to B ends
        // with url B and redirects [A]. A null old url is not recorded.
        if (item.url != null && !item.url.equals(url) && !item.redirects.contains(item.url)) {
            item.redirects.add(item.url);
        }
        item.url = url;
    }

    /**
     * Drops the entries after the current one.
     */
    public void trim() {
        // With currentIndex -1 this empties the list; when currentIndex is already the last index,
        // nothing is removed.
        while (items.size() > currentIndex + 1) {
            items.remove(items.size() - 1);
        }
    }

    public void goBack() {
        // Stops at the first entry and does nothing on an empty history, since -1 > 0 is false.
        if (currentIndex > 0) {
            currentIndex--;
        }
    }

    public void goForward() {
        // On an empty list, size()-1 is -1, so the index stays at -1.
        if (currentIndex < items.size() - 1) {
            currentIndex++;
        }
    }

    /**
     * Called for each entry rebuilt from WebView's history: it gets back the title, search query
     * and redirects of an old entry with the same url that is not in the new history already.
     */
    public void onItemRestored(List<CustomWebHistoryItem> newHistory, CustomWebHistoryItem item) {
        // The first matching old entry wins. Old entries that newHistory already holds (as judged
        // by CustomWebHistoryItem.equals) are skipped, so one old entry is not used for two
        // rebuilt ones. If none matches, item keeps what it had.
        for (CustomWebHistoryItem old : items) {
            if (!newHistory.contains(old) && UrlUtils.isSameUrlIgnoringSlash(old.url, item.url)) {
                item.title = old.title;
                item.searchQuery = old.searchQuery;
                // The same list object is assigned, not a copy, so the old and rebuilt entries
                // share one redirects list.
                item.redirects = old.redirects;
                return;
            }
        }
    }

    /**
     * Reads must stay in the order writeToParcel writes: long, int, then the typed list.
     */
    protected CustomWebHistory(Parcel in) {
        tabId = in.readLong();
        currentIndex = in.readInt();
        in.readTypedList(items, CustomWebHistoryItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(tabId);
        dest.writeInt(currentIndex);
        dest.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CustomWebHistory> CREATOR = new Creator<CustomWebHistory>() {
        @Override
        public CustomWebHistory createFromParcel(Parcel in) {
            return new CustomWebHistory(in);
        }

        @Override
        public CustomWebHistory[] newArray(int size) {
            return new CustomWebHistory[size];
        }
    };
}
