/*
 * Keeps three things in step for each tab: the session's tab list owned by SessionManager, a live
 * Tab view cached by tab id, and a state file plus a database row. Tabs are shown through
 * runOnTab, which reuses the cached view or builds one from the state file or the item's url. It
 * then makes the tab current and stamps its update time, and getLatestItem uses that time to
 * choose the tab shown after a close. Callbacks from every tab's web view arrive here; they update
 * the item, store it, and notify tabListener for the current tab and tabsListener for the list.
 */
package com.web.browser.managers;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.web.browser.components.CustomWebHistory;
import com.web.browser.components.UrlParser;
import com.web.browser.components.WebClientListener;
import com.web.browser.db.DBStorage;
import com.web.browser.ui.models.Session;
import com.web.browser.ui.models.TabDataItem;
import com.web.browser.ui.models.UrlHistoryItem;
import com.web.browser.ui.widgets.BaseTab;
import com.web.browser.ui.widgets.CustomWebHistoryItem;
import com.web.browser.ui.widgets.Tab;
import com.web.browser.ui.widgets.TabListener;
import com.web.browser.ui.widgets.TabsListener;
import com.web.browser.utils.BitmapAndFileUtils;
import com.web.browser.utils.FileUtils;
import com.web.browser.utils.LoggerUtils;
import com.web.browser.utils.TimeUtils;
import com.web.browser.utils.UrlUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.schedulers.Schedulers;

/**
 * The tabs of the session: the tab on screen (current tab and item), the live tab views kept in an
 * LRU cache (a tab whose view was dropped is built again from its saved state or its url), tab
 * creation, closing with undo, pop-ups, and the state saved for a restart. It also receives the
 * events of the tabs' web clients and passes them to the screen (TabListener) and to the tabs list
 * (TabsListener).
 */
public class TabsManager implements WebClientListener {

    /**
     * Set only through setCurrent and cleared by clearCurrent, except that deleteTab nulls just
     * this field.
     */
    public Tab currentTab;
    public TabDataItem currentItem;
    /**
     * createTab hands this value to each Tab it builds, so it must be set before tabs are created;
     * every other use checks for null.
     */
    public TabListener tabListener;
    public TabsListener tabsListener;
    /**
     * Live tab views by tab id. A view dropped by the cache (least recently used, or all of them
     * when the screen goes) has its state saved first, so it can be restored.
     */
    public final TabViewCacheManager tabsCache = new TabViewCacheManager() {
        @Override
        protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
            // Only evicted entries are saved, keyed by the Long tab id, to the same file runOnTab
            // reads back.
            if (evicted) {
                writeTabState((Long) key, ((Tab) oldValue).saveTabState(new Bundle()));
            }
            super.entryRemoved(evicted, key, oldValue, newValue);
        }
    };
    public final SessionManager sessionManager;
    public final DBStorage storage;
    /**
     * Always this object; createTab passes it to each web view, so their events arrive in the
     * WebClientListener methods below.
     */
    public final WebClientListener webClientListener;

    private final HistoryManager historyManager;
    private final Preferences preferences;
    /**
     * Tabs closed with undo still possible: tab id to the pending delete and the tab's former
     * position in the session list.
     */
    private final Map<Long, Pair<Subscription, Integer>> pendingRemovals = new HashMap<>();

    public TabsManager(DBStorage storage, SessionManager sessionManager, HistoryManager historyManager,
                       Preferences preferences) {
        this.storage = storage;
        this.sessionManager = sessionManager;
        this.historyManager = historyManager;
        this.preferences = preferences;
        this.webClientListener = this;
    }

    // State of the current tab

    public final boolean isCurrentEmpty() {
        return currentItem == null;
    }

    public final boolean isCurrentSearching() {
        // False when there is no current tab or it has no web view yet.
        return currentTab != null && currentTab.getWebView() != null && currentTab.getWebView().customHistory.isSearch();
    }

    /**
     * True when the current tab shows no web page (no tab, or a page that is not http or https).
     */
    public final boolean isCurrentInternalPage() {
        return currentTab == null || !isWebPage(currentTab.getUrl());
    }

    /**
     * True when there is no current tab, or nothing has been opened in it yet.
     */
    public final boolean isHomePageShown() {
        return currentTab == null || currentTab.isHistoryEmpty();
    }

    public final void clearCurrent() {
        currentTab = null;
        currentItem = null;
    }

    /**
     * Both actions run in order on the same tab, and neither runs when there is no current tab.
     */
    public final void forCurrentTab(Action1<Tab> first, Action1<Tab> second) {
        if (currentTab != null) {
            first.call(currentTab);
            second.call(currentTab);
        }
    }

    // The tabs of the session

    /**
     * The session's own tab list (not a copy), empty before the session is loaded.
     */
    public final List<TabDataItem> getTabs() {
        Session session = sessionManager.getSession();
        // Before the session exists, a fresh empty list is returned on each call, so anything
        // added to it is lost.
        return session != null ? session.tabs : new ArrayList<>();
    }

    public final boolean hasTabs() {
        return !getTabs().isEmpty();
    }

    /**
     * Linear scan; null when the id is not in the session list, for example while its removal is
     * pending.
     */
    public final TabDataItem getTabItem(long tabId) {
        for (TabDataItem item : getTabs()) {
            if (item.id == tabId) {
                return item;
            }
        }
        return null;
    }

    public final TabDataItem findTabByUrl(String url) {
        for (TabDataItem item : getTabs()) {
            // The first tab whose url matches by UrlUtils.isSameUrlIgnoringSlash wins; null when
            // none matches.
            if (UrlUtils.isSameUrlIgnoringSlash(item.urlParser.url, url)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The live web view of a tab, or null when the tab has none now.
     */
    public final WebView getWebView(TabDataItem item) {
        // Unlike runOnTab, this never rebuilds a view, so it returns null for an evicted tab.
        Tab tab = (Tab) tabsCache.get(item.id);
        return tab != null ? tab.getWebView() : null;
    }

    /**
     * Makes the tab current, building its view when it has none, then runs action with it.
     */
    public final void runOnTab(long tabId, Action2<TabDataItem, Tab> action) {
        TabDataItem item = getTabItem(tabId);
        // An id not in the session list does nothing, and action is not called.
        if (item == null) {
            return;
        }
        Tab tab = (Tab) tabsCache.get(tabId);
        if (tab == null) {
            tab = createTab(item);
            // Saved state is tried first. The item's url is loaded only when the tab still has no
            // history after restoring, so a restored tab does not reload over its own history.
            Bundle state = readTabState(tabId);
            if (state != null) {
                tab.restoreTabState(state);
            }
            if (tab.isHistoryEmpty()) {
                tab.loadParsedUrl(item.urlParser);
            }
            // Adding the view may evict another tab, whose state is then saved by entryRemoved.
            tabsCache.put(tabId, tab);
        }
        // setCurrent stamps updateTime, which makes this tab the latest for getLatestItem.
        setCurrent(item, tab);
        // Views paused by pauseTabs start running again here.
        tab.resumeWebView();
        action.call(item, tab);
    }

    /**
     * runOnTab for the tab used last; nothing happens without tabs.
     */
    public final void onLatestTab(Action2<TabDataItem, Tab> action) {
        TabDataItem latest = getLatestItem();
        if (latest != null) {
            runOnTab(latest.id, action);
        }
    }

    /**
     * A tab just stored (item with its id) is built and starts loading. A tab opened from another
     * tab (with a parent) loads in the background; any other becomes the current tab.
     */
    public final void onTabCreated(TabDataItem item, UrlParser urlParser, Action2<TabDataItem, Tab> action) {
        Tab tab = createTab(item);
        tab.loadParsedUrl(urlParser);
        addTab(item, tab);
        // A parentId of -1 means the tab has no parent, so it becomes current. A tab opened from
        // tab 5 has parentId 5, stays in the background, and keeps its updateTime.
        if (item.parentId == -1) {
            setCurrent(item, tab);
        }
        action.call(item, tab);
    }

    /**
     * A pop-up tab loads its first url: it is stored, joins the session and becomes current.
     */
    public final void onPopupUrl(TabDataItem popupItem, Tab popupTab, Action2<TabDataItem, Tab> action, String url) {
        popupItem.updateUrl(url);
        // The pop-up has no id until the insert returns one. The Tab and its web view get that id
        // before addTab uses it as the cache key.
        storage.insertTab(popupItem)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> {
                    popupTab.tabId = item.id;
                    popupTab.getWebView().setTabId(item.id);
                    addTab(item, popupTab);
                    setCurrent(item, popupTab);
                    action.call(item, popupTab);
                }, Logger::error);
    }

    /**
     * The tab leaves the session list at once and is deleted after delayMs, unless
     * cancelPendingDelete or restoreTab comes first.
     */
    public final void scheduleTabRemoval(TabDataItem item, int delayMs) {
        // Taken before removal so restoreTab can put the item back; it is -1 when the item was not
        // in the list.
        int position = getTabs().indexOf(item);
        getTabs().remove(item);
        final long tabId = item.id;
        // Only the list entry goes now. The view stays cached until the timer fires, so an undo
        // reuses it without reloading.
        Subscription removal = Observable.timer(delayMs, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    pendingRemovals.remove(tabId);
                    deleteTab(tabId);
                });
        pendingRemovals.put(tabId, new Pair<>(removal, position));
    }

    /**
     * Cancels a scheduled removal; the caller puts the item back into the session list.
     */
    public final void cancelPendingDelete(TabDataItem item) {
        Pair<Subscription, Integer> pending = pendingRemovals.remove(item.id);
        if (pending != null) {
            // Unsubscribing stops the timer, so deleteTab never runs for this removal.
            pending.first.unsubscribe();
        }
    }

    /**
     * Undo of scheduleTabRemoval: the item goes back to its place and is shown through action.
     */
    public final void restoreTab(TabDataItem item, Action2<TabDataItem, Tab> action) {
        // Read before cancelPendingDelete removes the entry, to keep the former position.
        Pair<Subscription, Integer> pending = pendingRemovals.get(item.id);
        cancelPendingDelete(item);
        List<TabDataItem> tabs = getTabs();
        if (!tabs.contains(item)) {
            // The position is clamped to the list size. A tab formerly at 4, returning to a list
            // now of 3, goes to 3, the end; -1 or no record also means the end.
            int position = pending != null && pending.second >= 0 ? Math.min(pending.second, tabs.size()) : tabs.size();
            tabs.add(position, item);
        }
        // runOnTab rebuilds the view if it was evicted meanwhile, since its state file is kept
        // until deleteTab.
        runOnTab(item.id, action);
    }

    /**
     * Closes the tab now. When it was the current one, the tab used last becomes current. then
     * runs afterwards.
     */
    public final void closeTab(long tabId, Action0 then) {
        TabDataItem item = getTabItem(tabId);
        if (item != null) {
            getTabs().remove(item);
        }
        // Checked before deleteTab, which nulls currentTab but leaves currentItem.
        boolean wasCurrent = currentItem != null && currentItem.id == tabId;
        deleteTab(tabId);
        if (wasCurrent) {
            clearCurrent();
            // The closed item is already out of the list, so the latest is another tab; with no
            // tabs left, nothing is current.
            TabDataItem latest = getLatestItem();
            if (latest != null) {
                // The action is empty on purpose: runOnTab alone makes the tab current and resumes
                // its view.
                runOnTab(latest.id, (latestItem, latestTab) -> { });
            }
        }
        then.call();
    }

    public final void closeAllTabs() {
        // Copied because the session list is cleared before the loop.
        List<TabDataItem> tabs = new ArrayList<>(getTabs());
        getTabs().clear();
        clearCurrent();
        // Eviction saves each view's state through entryRemoved; deleteTab below then removes
        // those files and rows.
        tabsCache.evictAll();
        for (TabDataItem item : tabs) {
            // Any undo timer for the tab is stopped before its row is deleted directly.
            cancelPendingDelete(item);
            deleteTab(item.id);
        }
    }

    // Pause and save

    public final void pauseTabs() {
        Tab lastTab = null;
        // Every live view is paused, and the last one seen is kept for the timer call.
        for (Object tab : tabsCache.snapshot().values()) {
            lastTab = (Tab) tab;
            lastTab.pauseWebView();
        }
        // timers are shared by all web views
        if (lastTab != null) {
            // Called once, through any one tab, and only when at least one view exists.
            lastTab.pauseTimers();
        }
    }

    public final void saveCurrentTabState() {
        if (currentTab != null && currentItem != null) {
            // Needs both the current tab and item, and writes to the same file that runOnTab
            // restores from.
            writeTabState(currentItem.id, currentTab.saveTabState(new Bundle()));
        }
    }

    /**
     * Takes the title and url of the tab's live view into the item; true when the tab has a live
     * view, so the item is worth saving.
     */
    public final Boolean updateTabItem(TabDataItem item) {
        // Without a live view the item is left as stored and false is returned. An empty title or
        // url from the view never overwrites the item.
        Tab tab = (Tab) tabsCache.get(item.id);
        if (tab == null) {
            return false;
        }
        if (!TextUtils.isEmpty(tab.getTitle())) {
            item.title = tab.getTitle();
        }
        if (!TextUtils.isEmpty(tab.getUrl())) {
            item.updateUrl(tab.getUrl());
        }
        return true;
    }

    /**
     * Stores the item, and the state of its live view when it has one.
     */
    public final Observable<Integer> saveTabItem(TabDataItem item) {
        // The state file is written at once, before the database update is handed back.
        Tab tab = (Tab) tabsCache.get(item.id);
        if (tab != null) {
            writeTabState(item.id, tab.saveTabState(new Bundle()));
        }
        return storage.updateTab(item);
    }

    /**
     * The file picked for an upload of the current tab's page, or null when the pick was cancelled.
     */
    public final void onUploadResult(Uri uri) {
        // Without a pending upload callback this does nothing. The callback is cleared after one
        // answer, so a second result is ignored.
        if (currentTab == null || currentTab.getWebView().getUploadFileListener() == null) {
            return;
        }
        ValueCallback callback = currentTab.getWebView().getUploadFileListener();
        // A one-element array, or null on cancel, as the file-chooser callback of WebView expects.
        callback.onReceiveValue(uri != null ? new Uri[]{uri} : null);
        currentTab.getWebView().setUploadFileListener(null);
    }

    // WebClientListener: events of the tabs' web views and clients

    /**
     * The tab's screenshot was saved (BaseTab.scheduleScreenshot).
     */
    @Override
    public void onTabScreenshotSaved(long id) {
        // Forwarded for any tab, current or not.
        if (tabsListener != null) {
            tabsListener.onTabScreenshotSaved(id);
        }
    }

    /**
     * The page load progress of a tab (CustomWebView.onProgressUpdated): new, then previous value.
     */
    @Override
    public void onTabProgressChanged(long id, int newProgress, int oldProgress) {
        // Only the current tab drives the progress display; oldProgress is not used.
        if (isCurrent(id) && tabListener != null) {
            tabListener.updateProgress(newProgress);
        }
    }

    @Override
    public void onTabUrlChanged(long id, String url) {
        onUrlShown(id, url);
    }

    @Override
    public void onTabFaviconChanged(long id, String url, Bitmap favicon) {
        // A null icon is ignored, so the icon last shown stays.
        if (favicon == null) {
            return;
        }
        if (isCurrent(id) && tabListener != null) {
            tabListener.updateFavicon(favicon);
        }
        // kept as a file, so the address bar shows it again when the tab is shown later
        final File file = FileUtils.getLargeFaviconFile(url);
        // Written on an io thread; a failure is only logged.
        Observable.fromCallable(() -> {
                    BitmapAndFileUtils.saveToFile(favicon, file);
                    return file;
                })
                .subscribeOn(Schedulers.io())
                .subscribe(saved -> { }, e -> Logger.warn(LoggerUtils.getTabPrefix(id) + "Favicon not saved: " + e, "TAB"));
    }

    @Override
    public void onTabTitleChanged(long id, String url, String title) {
        // An empty title changes nothing at all, including the listeners.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        TabDataItem item = getTabItem(id);
        if (item != null) {
            item.title = title;
        }
        // the address bar shows the title kept in the tab's history
        Tab tab = (Tab) tabsCache.get(id);
        CustomWebHistoryItem historyItem = tab != null ? tab.getWebView().customHistory.getCurrentItem() : null;
        // Only when the tab's current history entry is this url, so a late title for a page
        // already left does not rename the new one.
        if (historyItem != null && UrlUtils.isSameUrlIgnoringSlash(historyItem.url, url)) {
            historyItem.title = title;
        }
        if (isCurrent(id) && tabListener != null) {
            tabListener.onUrlChanged(url);
        }
        if (tabsListener != null) {
            // This class always passes 0 as the second value.
            tabsListener.onTabUpdated(id, 0);
        }
    }

    /**
     * Sent only by CustomWebView.onPageFinished(url, icon, byLoadUrl), which nothing calls; the end
     * of a load arrives through onTabPageLoaded.
     */
    @Override
    public void onTabSecurityChanged(long id, String url, boolean secure) {
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onWebPermissionRequested(PermissionRequest request) {
        // Routed to the current tab's view, since the request carries no tab id here; without a
        // current tab it is denied.
        if (currentTab != null) {
            currentTab.getWebView().onWebPermissionRequest(request);
        } else {
            request.deny();
        }
    }

    /**
     * The page called window.close().
     */
    @Override
    public void onTabWindowClosed(BaseTab tab) {
        // Forwarded only; the screen decides how to close the tab.
        if (tabListener != null) {
            tabListener.closeTab(tab);
        }
    }

    @Override
    public void onTabOpenRequested(BaseTab sourceTab, Message resultMsg) {
        if (tabListener != null) {
            tabListener.openInNewTab(sourceTab, resultMsg);
        }
    }

    @Override
    public void onGeolocationPermissionRequested(String origin, GeolocationPermissions.Callback callback) {
        if (currentTab != null) {
            currentTab.getWebView().onGeolocationPermissionRequest(origin, callback);
        } else {
            // invoke(origin, false, false) refuses the request and does not remember the answer.
            callback.invoke(origin, false, false);
        }
    }

    /**
     * Sent by CustomWebView.onUrlLoaded: the page shown is url (after back, forward or a change
     * from script).
     */
    @Override
    public void onTabUrlShown(long id, String url) {
        // Both url events, changed and shown, go through onUrlShown.
        onUrlShown(id, url);
    }

    /**
     * Sent by CustomWebView.onPageLoaded when a page load ends; the third value is the page
     * title.
     */
    @Override
    public void onTabPageLoaded(long id, String url, String title) {
        onPageLoaded(id, url, title);
    }

    // Helpers

    private boolean isCurrent(long tabId) {
        return currentItem != null && currentItem.id == tabId;
    }

    private static boolean isWebPage(String url) {
        // Only the schemes http and https count, so a file or about url is treated as an internal
        // page.
        String scheme = UrlUtils.getScheme(url);
        return "http".equals(scheme) || "https".equals(scheme);
    }

    private TabDataItem getLatestItem() {
        TabDataItem latest = null;
        for (TabDataItem item : getTabs()) {
            // Strictly greater, so on equal times the earlier item in the list wins; null when the
            // list is empty.
            if (latest == null || item.updateTime > latest.updateTime) {
                latest = item;
            }
        }
        return latest;
    }

    private Tab createTab(TabDataItem item) {
        Tab tab = new Tab();
        // A Tab carries its own id and parent id from the moment it is created.
        tab.tabId = item.id;
        tab.parentTabId = item.parentId;
        tab.setTabListener(tabListener);
        // Each tab gets its own web view, which reports to this manager.
        tab.createWebView(webClientListener);
        return tab;
    }

    private void addTab(TabDataItem item, Tab tab) {
        if (!getTabs().contains(item)) {
            // The contains check keeps an item already in the list from being added twice.
            getTabs().add(item);
        }
        tabsCache.put(item.id, tab);
        if (tabsListener != null) {
            tabsListener.onTabsChanged();
        }
    }

    private void setCurrent(TabDataItem item, Tab tab) {
        currentItem = item;
        currentTab = tab;
        // updateTime is the value getLatestItem ranks tabs by.
        item.updateTime = TimeUtils.getCurrentTime();
    }

    /**
     * Deletes a tab for good: its view, its saved state and its row.
     */
    private void deleteTab(long tabId) {
        // currentItem is left as is; callers such as closeTab clear it themselves.
        if (currentTab != null && currentTab.tabId == tabId) {
            currentTab = null;
        }
        tabsCache.remove(tabId);
        // Removes the state file that runOnTab would otherwise restore from.
        FileUtils.deleteRegularFile(FileUtils.getWebViewFile(tabId));
        // The row is deleted asynchronously; an error is only logged.
        storage.deleteTabById(tabId).subscribe(count -> { }, Logger::error);
        if (tabsListener != null) {
            tabsListener.onTabsChanged();
        }
    }

    private void onUrlShown(long id, String url) {
        TabDataItem item = getTabItem(id);
        // An empty url keeps the item's url, but the current tab's listener is still told about
        // it.
        if (item != null && !TextUtils.isEmpty(url)) {
            item.updateUrl(url);
        }
        if (isCurrent(id) && tabListener != null) {
            tabListener.onUrlChanged(url);
        }
    }

    /**
     * A page load of the tab ended: the item is updated and stored, the page goes into the
     * visited-url history, and a tab not on screen gets a new screenshot.
     */
    private void onPageLoaded(long id, String url, String title) {
        TabDataItem item = getTabItem(id);
        // Loads for a tab no longer in the list, or without a url, are dropped before anything is
        // stored.
        if (item == null || TextUtils.isEmpty(url)) {
            return;
        }
        item.updateUrl(url);
        // the title received for the page wins over the one read at the end of the load
        Tab tab = (Tab) tabsCache.get(id);
        CustomWebHistoryItem historyItem = tab != null ? tab.getWebView().customHistory.getCurrentItem() : null;
        // If onTabTitleChanged stored "News" in the current history entry and the load reports
        // "Loading", the item gets "News".
        if (historyItem != null && !TextUtils.isEmpty(historyItem.title)) {
            title = historyItem.title;
        }
        if (!TextUtils.isEmpty(title)) {
            item.title = title;
        }
        // The tab row is updated for every finished load, whatever the scheme or history setting.
        storage.updateTab(item).subscribe(count -> { }, Logger::error);
        // Non-http(s) pages, and all pages while the no-browsing-history setting is on, stay out
        // of the url history and the domain counts.
        if (isWebPage(url) && !preferences.isNoBrowsingHistory()) {
            historyManager.storage.updateUrlHistoryItem(new UrlHistoryItem(item.title, url, TimeUtils.getCurrentTime()))
                    .subscribe(saved -> { }, Logger::error);
            storage.increaseDomainFrequency(url).subscribe(increased -> { }, Logger::error);
        }
        if (tab != null) {
            // Requested only for a tab that has a live view.
            tab.scheduleScreenshot(url);
        }
        if (isCurrent(id) && tabListener != null) {
            tabListener.onUrlChanged(url);
        }
        if (tabsListener != null) {
            tabsListener.onTabUpdated(id, 0);
        }
    }

    private static void writeTabState(long tabId, Bundle state) {
        // The Bundle is flattened into a Parcel and written as raw bytes; readTabState reverses
        // this.
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(state);
            // Replaces any earlier state file of the tab.
            FileOutputStream out = new FileOutputStream(FileUtils.getWebViewFile(tabId));
            try {
                out.write(parcel.marshall());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A failure is only logged; the Parcel is recycled either way.
            Logger.warn(LoggerUtils.getTabPrefix(tabId) + "Tab state not saved: " + e, "TAB");
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The saved state of a tab, or null when there is none or it cannot be read.
     */
    private static Bundle readTabState(long tabId) {
        File file = FileUtils.getWebViewFile(tabId);
        if (!file.isFile()) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            // The whole file is read into one array sized by its length.
            byte[] bytes = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(bytes);
            } finally {
                in.close();
            }
            parcel.unmarshall(bytes, 0, bytes.length);
            // Reset to the start, because unmarshall leaves the position at the end of the data.
            parcel.setDataPosition(0);
            // Uses the app's class loader, so app classes stored in the bundle can be rebuilt.
            return parcel.readBundle(CustomWebHistory.class.getClassLoader());
        } catch (IOException e) {
            Logger.warn(LoggerUtils.getTabPrefix(tabId) + "Tab state not read: " + e, "TAB");
            return null;
        } finally {
            parcel.recycle();
        }
    }
}
