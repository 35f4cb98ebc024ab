/*
 * Builds the browser's main menu list and carries out whichever entry the user picks.
 * subscribeItems runs buildItemsObservable, which looks up a bookmark for the current tab's URL
 * and turns it into tab-related entries through buildItems. It then appends the fixed entries from
 * addDefaultItems on the main thread and hands the finished list to the callback set with
 * setItemsCallback. createSubMenu wires a HomeSubMenuViewBuilder with listeners for the navigation
 * row and for list clicks, which go to handleMenuItem. Which entries appear, and what they act on,
 * both depend on the shared TabsManager state read at the moment of each call.
 */
package com.web.browser.ui.widgets.submenu;

import android.content.res.Resources;
import android.text.TextUtils;

import com.web.browser.App;
import com.web.browser.db.DBStorage;
import com.web.browser.managers.ActivityMediator;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.DialogManager;
import com.web.browser.managers.HistoryManager;
import com.web.browser.managers.Logger;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.SchemeManager;
import com.web.browser.managers.SessionManager;
import com.web.browser.managers.TabsManager;
import com.web.browser.managers.UpdateTaskManager;
import com.web.browser.managers.WebPermissionManager;
import com.web.browser.network.ApiService;
import com.web.browser.ui.activity.HomeActivity;
import com.web.browser.ui.adapters.HomeSubMenuAdapter;
import com.web.browser.ui.dialogs.ConfirmationBottomDialog;
import com.web.browser.ui.models.BaseAdapterLabelItem;
import com.web.browser.ui.models.Bookmark;
import com.web.browser.ui.models.CheckAdapterLabelItem;
import com.web.browser.ui.models.HomeSubMenuFactory;
import com.web.browser.ui.models.NavigationAdapterItem;
import com.web.browser.ui.models.Session;
import com.web.browser.ui.utils.ToastUtils;
import com.web.browser.ui.widgets.AddressSearchViewContainer;
import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;
import com.web.browser.utils.DefaultBrowserHelper;
import com.web.browser.utils.DeviceUtils;
import com.web.browser.utils.SimpleSubscriber;
import com.web.browser.utils.TimeUtils;
import com.web.browser.utils.UrlUtils;

import iron.web.jalepano.browser.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * This class builds the home submenu and handles selection of its items
 */
public class HomeSubMenuFactoryImpl implements HomeSubMenuFactory<BaseAdapterLabelItem<HomeSubMenuAdapter.Type>> {

    // callback to the list of items
    protected Action1<List<BaseAdapterLabelItem<HomeSubMenuAdapter.Type>>> itemsCallback;
    /**
     * A null currentTab means no tab is open; buildItems then produces the short menu that holds
     * only the bookmarks entry.
     */
    @Inject
    protected TabsManager tabsManager;
    @Inject
    protected SessionManager sessionManager;
    @Inject
    protected Analytics analytics;
    @Inject
    protected ActivityMediator activityMediator;
    @Inject
    protected Preferences preferences;
    @Inject
    protected DialogManager dialogManager;
    @Inject
    protected HistoryManager historyManager;
    @Inject
    protected UpdateTaskManager updateTaskManager;
    @Inject
    protected ApiService apiService;
    /**
     * Used for the bookmark lookup that drives the navigation row's bookmark state, and for
     * inserting and deleting bookmarks from that row.
     */
    @Inject
    protected DBStorage dbStorage;
    @Inject
    protected SchemeManager schemeManager;
    @Inject
    protected WebPermissionManager webPermissionManager;

    public HomeSubMenuFactoryImpl() {
        // Fills every @Inject field through the application component, so the other methods depend
        // on the constructor having run first.
        App.getInstance().appComponent.inject(this);
    }

    /**
     * Notify this class that we need submenu items
     */
    @Override
    public void subscribeItems() {
        // fetch menu items
        buildItemsObservable()
                // switch on UI thread
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    // add default options
                    addDefaultItems(items);
                    // The callback is read when the list arrives, not when subscribing; if none is
                    // set by then, the built list is dropped.
                    if (itemsCallback != null) {
                        itemsCallback.call(items);
                    }
                });
    }

    /**
     * Sets the callback, that should be notified when menu items are built
     *
     * @param callback callback receiving the built menu items
     */
    @Override
    public final void setItemsCallback(Action1<List<BaseAdapterLabelItem<HomeSubMenuAdapter.Type>>> callback) {
        itemsCallback = callback;
    }

    /**
     * Builds observable for creating menu items.
     *
     * @return observable emitting the tab related menu items
     */
    protected final Observable<List<BaseAdapterLabelItem<HomeSubMenuAdapter.Type>>> buildItemsObservable() {
        // Whether a tab is open is sampled once, when this method is called. With a tab, the URL's
        // bookmarks are queried and only the first match (or null for none) goes on. Without a
        // tab, a single null is emitted, so buildItems still runs once in both cases.
        return Observable.just(tabsManager.currentTab != null)
                // look up the bookmark of the current page if a tab is open
                .flatMap(isTabSelected -> isTabSelected
                        ? dbStorage.getBookmarksByUrl(tabsManager.currentItem.urlParser.url)
                                .map(bookmarks -> bookmarks != null && !bookmarks.isEmpty() ? bookmarks.get(0) : null)
                        : Observable.just((Bookmark) null))
                // switch on UI thread
                .observeOn(AndroidSchedulers.mainThread())
                // build the menu items
                .map(bookmark -> {
                    // buildItems only adds the tab-specific entries; subscribeItems appends the
                    // defaults afterwards, so tab entries always come first.
                    return buildItems(bookmark);
                });
    }

    /**
     * Creates instances of navigation items.
     *
     * @param bookmark bookmark of the current page, or null
     */
    protected List<BaseAdapterLabelItem<HomeSubMenuAdapter.Type>> buildItems(Bookmark bookmark) {
        // Example: an open tab on an internal page yields NAVIGATE, NEW_TAB, BOOKMARKS and
        // FIND_IN_PAGE, because SHARE and DESKTOP_MODE are skipped. With no tab, the list is just
        // BOOKMARKS.
        List<BaseAdapterLabelItem<HomeSubMenuAdapter.Type>> menuItems = new ArrayList<>();

        // if there is current tab
        if (tabsManager.currentTab != null) {
            Resources resources = App.getInstance().getResources();
            // navigation controls with the bookmark state of the page
            menuItems.add(new NavigationAdapterItem(HomeSubMenuAdapter.Type.NAVIGATE, tabsManager.currentTab.canGoBack(), tabsManager.currentTab.canGoForward(), bookmark));
            // NAVIGATE is placed first so the navigation row sits at the top; it carries back and
            // forward availability plus the bookmark looked up earlier.
            menuItems.add(new BaseAdapterLabelItem<>(resources.getString(R.string.menu_new_tab), HomeSubMenuAdapter.Type.NEW_TAB));

            // bookmarks
            addBookmarkItem(menuItems);

            // Add 'Share' option
            if (!tabsManager.isCurrentInternalPage()) {
                menuItems.add(new BaseAdapterLabelItem<>(resources.getString(R.string.menu_share_this), HomeSubMenuAdapter.Type.SHARE));
            }
            // Add 'Find in page'
            menuItems.add(new BaseAdapterLabelItem<>(resources.getString(R.string.menu_find_in_page), HomeSubMenuAdapter.Type.FIND_IN_PAGE));
            // Add 'Desktop Site' checkbox
            if (!tabsManager.isCurrentInternalPage()) {
                // The check state is taken from the tab now, so the box shows the current desktop
                // or mobile mode when the menu opens.
                menuItems.add(new CheckAdapterLabelItem(resources.getString(R.string.menu_request_desktop), HomeSubMenuAdapter.Type.DESKTOP_MODE, tabsManager.currentTab.isDesktopMode()));
            }
        } else {
            // bookmarks
            addBookmarkItem(menuItems);
        }
        return menuItems;
    }

    /**
     * Creates list view containing menu items.
     *
     * @return Submenu view
     */
    @Override
    public final ListSubMenu<List<BaseAdapterLabelItem<HomeSubMenuAdapter.Type>>> createSubMenu(HomeActivity activity) {
        // build view
        HomeSubMenuViewBuilder subMenuViewBuilder = new HomeSubMenuViewBuilder();
        // build list view
        final ListSubMenu<List<BaseAdapterLabelItem<HomeSubMenuAdapter.Type>>> submenu = new ListSubMenu<>(subMenuViewBuilder);
        // assign listeners
        subMenuViewBuilder.backListener = view -> {
            // Back, forward and refresh act only when a current tab exists, but they always close
            // the menu and log the event, even with no tab.
            if (!tabsManager.isCurrentEmpty()) {
                tabsManager.currentTab.goBack();
            }
            submenu.close();
            analytics.logEvent(AnalyticsEventKey.MAIN_MENU, AnalyticsEventValue.NAVIGATE_BACK_MENU);
        };
        subMenuViewBuilder.forwardListener = view -> {
            if (!tabsManager.isCurrentEmpty()) {
                tabsManager.currentTab.goForward();
            }
            submenu.close();
            analytics.logEvent(AnalyticsEventKey.MAIN_MENU, AnalyticsEventValue.NAVIGATE_FORW_MENU);
        };
        subMenuViewBuilder.refreshListener = view -> {
            analytics.logEvent(AnalyticsEventKey.MAIN_MENU, AnalyticsEventValue.MAIN_MENU_REFRESH);
            if (!tabsManager.isCurrentEmpty()) {
                tabsManager.currentTab.refresh();
            }
            submenu.close();
        };
        // toggles the bookmark of the current page
        subMenuViewBuilder.navigationItemListener = (view, item) -> {
            // A null bookmark on the navigation item means the page is not bookmarked, so a tap
            // adds one; otherwise the stored bookmark is deleted.
            if (item.bookmark == null) {
                String url = tabsManager.currentTab.getUrl();
                // Internal pages and URLs that fail the web URL check are refused with a toast,
                // and nothing is written.
                if (!tabsManager.isCurrentInternalPage() && UrlUtils.isValidWebUrl(url)) {
                    // The URL is used as the title when the page title is empty.
                    String title = TextUtils.isEmpty(tabsManager.currentTab.getTitle()) ? tabsManager.currentTab.getUrl() : tabsManager.currentTab.getTitle();
                    Bookmark bookmark = new Bookmark(title, url, TimeUtils.getCurrentTime());
                    // A null result or an id of -1 is filtered out, so a failed insert shows no
                    // toast and leaves the item unchanged. A success is wrapped in a one-element
                    // list before the subscriber stores it on the item.
                    dbStorage.insertBookmark(bookmark)
                            .observeOn(AndroidSchedulers.mainThread())
                            .filter(added -> added != null && added.id != -1L)
                            .map(added -> {
                                List<Bookmark> bookmarks = new ArrayList<>(1);
                                bookmarks.add(added);
                                return bookmarks;
                            })
                            .subscribe(bookmarks -> {
                                analytics.logEvent(AnalyticsEventKey.MAIN_MENU, AnalyticsEventValue.MAIN_MENU_BOOK_ADD);
                                ToastUtils.showResId(R.string.bookmark_added);
                                if (bookmarks != null && !bookmarks.isEmpty()) {
                                    item.bookmark = bookmarks.get(0);
                                }
                                // Storing the bookmark on the item and refreshing the adapter lets
                                // the navigation row redraw its bookmark state without rebuilding
                                // the list.
                                subMenuViewBuilder.refreshAdapter();
                            });
                } else {
                    ToastUtils.showResId(R.string.can_not_bookmark_search);
                }
            } else {
                // A result of -1 is filtered out, so a failed delete keeps the item's bookmark and
                // shows nothing.
                dbStorage.deleteBookmark(item.bookmark)
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter(result -> result != -1)
                        .subscribe(result -> {
                            analytics.logEvent(AnalyticsEventKey.MAIN_MENU, AnalyticsEventValue.MAIN_MENU_BOOK_DEL);
                            ToastUtils.showResId(R.string.bookmark_deleted);
                            item.bookmark = null;
                            subMenuViewBuilder.refreshAdapter();
                        });
            }
            // Runs straight away; the database callbacks above fire later and update the item and
            // adapter after the menu has closed.
            submenu.close();
        };
        // assign item listener
        subMenuViewBuilder.itemClickListener = (parent, view, position, id) ->
                handleMenuItem(activity, (BaseAdapterLabelItem) parent.getAdapter().getItem(position));
        return submenu;
    }

    /**
     * Handles selection logic and actions for clicked menu item
     * @param activity activity showing the menu
     * @param selectedItem clicked menu item
     */
    public void handleMenuItem(HomeActivity activity, BaseAdapterLabelItem<HomeSubMenuAdapter.Type> selectedItem) {
        // Only the listed Type values act; any other value, such as NAVIGATE, which the navigation
        // row handles, falls through and does nothing. A null value throws NullPointerException,
        // as a switch on an enum does.
        switch (selectedItem.value) {
            case BOOKMARKS:
                ActivityMediator.openBookmarks(activity);
                analytics.logEvent(AnalyticsEventKey.MAIN_MENU, AnalyticsEventValue.MAIN_MENU_BOOKMARKS);
                break;

            case SHARE:
                DeviceUtils.shareUrl(activity, tabsManager.currentTab.getUrl(), tabsManager.currentTab.getTitle());
                analytics.logEvent(AnalyticsEventKey.MAIN_MENU, AnalyticsEventValue.SHARE_MAIN_MENU);
                break;

            case FIND_IN_PAGE:
                AddressSearchViewContainer container = activity.addressBarContainer;
                // The log line is written only when entering find mode, but setMode is called
                // every time.
                if (container.mode != AddressSearchViewContainer.Mode.FIND_TEXT) {
                    Logger.info("User enter the Address bar find text mode", "USER_ACTION");
                }
                container.setMode(AddressSearchViewContainer.Mode.FIND_TEXT);
                analytics.logEvent(AnalyticsEventKey.MAIN_MENU, AnalyticsEventValue.FIND_INPAGE_MENU);
                break;

            case NEW_TAB:
                // The home view is reset before the update check, so any update dialog appears
                // over the fresh home view.
                activity.resetHomeView();

                // See if the update dialog needs to be shown
                if (updateTaskManager.isUpdateRequired()) {
                    dialogManager.showUpdateDialog(activity, sessionManager.getRemoteConfig(), analytics, apiService);
                }

                analytics.logEvent(AnalyticsEventKey.TABS, AnalyticsEventValue.NEW_TAB_MENU_PAGE);
                break;

            case DESKTOP_MODE:
                if (!tabsManager.currentTab.isDesktopMode()) {
                    tabsManager.currentTab.switchToDesktopMode();
                    analytics.logEvent(AnalyticsEventKey.MAIN_MENU, AnalyticsEventValue.REQUEST_DESKTOP_ON);
                } else {
                    tabsManager.currentTab.switchToMobileMode();
                    analytics.logEvent(AnalyticsEventKey.MAIN_MENU, AnalyticsEventValue.REQUEST_DESKTOP_OFF);
                }
                break;

            case RESTORE_PREVIEW_SESSION:
                // The reminder is turned off as soon as the entry is chosen, before the session
                // load finishes.
                preferences.disableRestoreSessionReminder();
                // The tab count is taken before loading so the difference afterwards gives the
                // number of tabs added. Example: 3 open tabs and a merged session of 5 give
                // restoredTabs = 2.
                int initialTabCount = sessionManager.getSession().tabs.size();
                Observable observable = sessionManager.loadLastSession().observeOn(AndroidSchedulers.mainThread());
                SimpleSubscriber<Session> subscriber = new SimpleSubscriber<Session>() {
                    @Override
                    public void onNext(Session session) {
                        int restoredTabs = session.tabs.size() - initialTabCount;
                        Logger.debug("Session is merged on Home screen with previous tabs count:" + restoredTabs, "SESSION");
                        activity.updateTabsCount(true);
                        // restoredTabs both picks the plural form and fills the format argument.
                        String message = String.format(activity.getResources().getQuantityString(R.plurals.restored_x_tabs, restoredTabs), restoredTabs);
                        activity.showMessage(message, false);
                    }
                };
                observable.subscribe(subscriber);
                // Logged right after subscribing, without waiting for the load to finish.
                analytics.logEvent(AnalyticsEventKey.HISTORY, AnalyticsEventValue.SESSION_RESTORE_MENU);
                break;
            case CLEAR_PRIVATE_DATA:
                // Not run here; it is handed to the dialog's confirm listener below. It clears the
                // open tab's history first, then all stored history, then what subclasses add.
                Action0 clearAction = () -> {
                    analytics.logEvent(AnalyticsEventKey.MAIN_MENU, AnalyticsEventValue.CLEAR_HISTORY_MENU);
                    if (tabsManager.currentTab != null) {
                        tabsManager.currentTab.clearHistory();
                    }
                    historyManager.clearAll(() ->
                            activity.showMessage(activity.getString(R.string.browsing_history_and_related_data_deleted), false)
                    );
                    // Called outside clearAll's completion callback, so it does not wait for that
                    // callback.
                    onPrivateDataCleared();
                };
                // ask for confirmation before clearing
                ConfirmationBottomDialog.DialogBuilder builder = new ConfirmationBottomDialog.DialogBuilder(activity)
                        .setTitle(R.string.clear_browsing_history);
                builder.description = activity.getString(R.string.clear_browsing_history_desc);
                // The clear action runs only through this confirm listener; dismissing the dialog
                // leaves all data untouched.
                builder.confirmListener = dialogManager.createConfirmListener(clearAction);
                activity.showDialog(builder.build());
                break;
            case SEND_REPORT:
                analytics.logEvent(AnalyticsEventKey.MAIN_MENU, AnalyticsEventValue.MAIN_MENU_REPORT);
                // A null URL is passed to the report screen when no current tab exists.
                ActivityMediator.openReport(activity, tabsManager.isCurrentEmpty() ? null : tabsManager.currentItem.urlParser.url);
                break;
            case SETTINGS:
                ActivityMediator.openSettings(activity);
                break;
            case SET_AS_DEFAULT:
                analytics.logEvent(AnalyticsEventKey.MAIN_MENU, AnalyticsEventValue.MAIN_MENU_SET_AS_DEFAULT);
                // The dialog show count is reset to 0 before prompting, as this menu request comes
                // from the user.
                sessionManager.setDefaultBrowserDialogShowCount(0);
                DefaultBrowserHelper.promptDefaultBrowserChange(activity, sessionManager, preferences);
                break;
            case ABOUT:
                activity.showDialog(DialogManager.createVersionDialog(activity));
                analytics.logEvent(AnalyticsEventKey.MAIN_MENU, AnalyticsEventValue.ABOUT);
                break;
        }
    }

    /**
     * Called once the user has confirmed clearing private data; subclasses clear their own data here.
     */
    protected void onPrivateDataCleared() {
    }

    /**
     * Adds default items to the list of menu items.
     *
     * @param menuItems List of menu items
     */
    protected final void addDefaultItems(List<BaseAdapterLabelItem<HomeSubMenuAdapter.Type>> menuItems) {
        // The default entries are appended in a fixed order. CLEAR_PRIVATE_DATA, SEND_REPORT,
        // SETTINGS and ABOUT are always added. RESTORE_PREVIEW_SESSION and SET_AS_DEFAULT are
        // added only when their conditions hold, so the list grows by four to six entries.
        Resources resources = App.getInstance().getResources();

        menuItems.add(new BaseAdapterLabelItem<>(resources.getString(R.string.menu_clear_private_data), HomeSubMenuAdapter.Type.CLEAR_PRIVATE_DATA));

        // If there is a previous session, display menu option to restore it
        if (sessionManager.hasTabsInLastSession()) {
            menuItems.add(new BaseAdapterLabelItem<>(resources.getString(R.string.menu_restore_previous_session), HomeSubMenuAdapter.Type.RESTORE_PREVIEW_SESSION));
        }

        // add 'Report a problem' option
        menuItems.add(new BaseAdapterLabelItem<>(App.getInstance().getString(R.string.report_problem), HomeSubMenuAdapter.Type.SEND_REPORT));

        // add 'Settings' option
        menuItems.add(new BaseAdapterLabelItem<>(resources.getString(R.string.menu_settings), HomeSubMenuAdapter.Type.SETTINGS));

        // If default browser isn't set, display the 'Default Browser' menu option
        if (!DefaultBrowserHelper.isDefaultBrowserSet()) {
            menuItems.add(new BaseAdapterLabelItem<>(resources.getString(R.string.menu_set_as_default_browser), HomeSubMenuAdapter.Type.SET_AS_DEFAULT));
        }

        menuItems.add(new BaseAdapterLabelItem<>(resources.getString(R.string.menu_about), HomeSubMenuAdapter.Type.ABOUT));
    }

    /**
     * Adds bookmark item to the list of menu items.
     *
     * @param menuItems List of menu items
     */
    static void addBookmarkItem(List<BaseAdapterLabelItem<HomeSubMenuAdapter.Type>> menuItems) {
        // Shared by both branches of buildItems, so the bookmarks entry appears whether or not a
        // tab is open.
        menuItems.add(new BaseAdapterLabelItem<>(App.getInstance().getResources().getString(R.string.bookmarks), HomeSubMenuAdapter.Type.BOOKMARKS));
    }
}
