/*
 * Runs the browser's main screen, tying the address bar, the grid of home sites and a single tab
 * container to TabsManager, SessionManager and the history and suggestion managers. When the
 * activity is created, and again on each new intent, loadSessionTabs restores the current tab or
 * the home view and opens the url of the launching intent. It also either merges the last session
 * on its own or offers it in a snackbar. Input from the bar, home items, link menus and other
 * screens' results all goes through handleUrlInput, which loads the current tab or inserts a new
 * TabDataItem and shows the tab once TabsManager creates it. The activity is the TabListener of
 * TabsManager and of each shown tab, so tabs call back here for progress, url, favicon, popups,
 * fullscreen video and scroll-driven hiding of the bar. showTab and resetHomeView are the two ways
 * the tab container changes, and both pass the outgoing web view to scheduleScreenshot and resync
 * the load-state button.
 */
package com.web.browser.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.web.browser.App;
import com.web.browser.components.CustomWebHistory;
import com.web.browser.components.UrlParser;
import com.web.browser.db.DBStorage;
import com.web.browser.db.WebPermissions;
import com.web.browser.managers.ActivityMediator;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.CookieSyncManagerHelper;
import com.web.browser.managers.DialogManager;
import com.web.browser.managers.HistoryManager;
import com.web.browser.managers.ImageLoader;
import com.web.browser.managers.LogException;
import com.web.browser.managers.Logger;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.SchemeManager;
import com.web.browser.managers.SessionManager;
import com.web.browser.managers.SuggestionManager;
import com.web.browser.managers.TabsManager;
import com.web.browser.managers.TrackingManager;
import com.web.browser.managers.UpdateTaskManager;
import com.web.browser.managers.WebPermissionManager;
import com.web.browser.network.ApiService;
import com.web.browser.network.models.DownloadData;
import com.web.browser.ui.adapters.AddressSuggestionAdapter;
import com.web.browser.ui.adapters.HomeSubMenuAdapter;
import com.web.browser.ui.adapters.HomeViewRecyclerAdapter;
import com.web.browser.ui.animation.TopMarginAnimation;
import com.web.browser.ui.dialogs.ContextMenuWebViewBottomDialog;
import com.web.browser.ui.models.BaseAdapterLabelItem;
import com.web.browser.ui.models.HistoryItem;
import com.web.browser.ui.models.HomeSubMenuFactory;
import com.web.browser.ui.models.SearchItem;
import com.web.browser.ui.models.Session;
import com.web.browser.ui.models.SuggestionItem;
import com.web.browser.ui.models.TabDataItem;
import com.web.browser.ui.models.UrlHistoryItem;
import com.web.browser.ui.utils.DimensUtils;
import com.web.browser.ui.utils.KeyboardUtils;
import com.web.browser.ui.utils.ObservableUtils;
import com.web.browser.ui.utils.ToastUtils;
import com.web.browser.ui.widgets.AddressSearchView;
import com.web.browser.ui.widgets.AddressSearchViewContainer;
import com.web.browser.ui.widgets.BaseTab;
import com.web.browser.ui.widgets.ContentType;
import com.web.browser.ui.widgets.CustomHistoryWebView;
import com.web.browser.ui.widgets.CustomRecyclerView;
import com.web.browser.ui.widgets.CustomWebHistoryItem;
import com.web.browser.ui.widgets.InterceptTouchFrameLayout;
import com.web.browser.ui.widgets.Tab;
import com.web.browser.ui.widgets.TabListener;
import com.web.browser.ui.widgets.submenu.ListSubMenu;
import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;
import com.web.browser.utils.AnalyticsUtils;
import com.web.browser.utils.DefaultBrowserHelper;
import com.web.browser.utils.DeviceUtils;
import com.web.browser.utils.FileUtils;
import com.web.browser.utils.IntentUtils;
import com.web.browser.utils.LocaleUtils;
import com.web.browser.utils.LoggerUtils;
import com.web.browser.utils.PermissionListener;
import com.web.browser.utils.SimpleSubscriber;
import com.web.browser.utils.StringUtils;
import com.web.browser.utils.TimeUtils;
import com.web.browser.utils.UrlUtils;
import com.zendalix.sdk.MessageManager;

import iron.web.jalepano.browser.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;

/**
 * Main browser screen: address bar, home view and the content of the current tab.
 */
public class HomeActivity extends BaseActivity implements TabListener {


    /**
     * Shared state lives here: this class reads and writes the public fields currentTab,
     * currentItem, tabsCache and tabListener directly, and onDestroy clears them.
     */
    @Inject TabsManager tabsManager;
    @Inject HomeSubMenuFactory<BaseAdapterLabelItem<HomeSubMenuAdapter.Type>> subMenuFactory;
    @Inject HistoryManager historyManager;
    @Inject SuggestionManager suggestionManager;
    @Inject Analytics analytics;
    @Inject SessionManager sessionManager;
    @Inject DBStorage dbStorage;
    @Inject Preferences preferences;
    @Inject UpdateTaskManager updateTaskManager;
    @Inject DialogManager dialogManager;
    @Inject ApiService apiService;
    @Inject SchemeManager schemeManager;
    @Inject WebPermissionManager webPermissionManager;
    @BindView(R.id.top_bar_wrapper) public AddressSearchViewContainer addressBarContainer;
    @BindView(R.id.home_view) CustomRecyclerView homeView;
    @Inject ImageLoader imageLoader;
    @BindView(R.id.full_screen_video_container) FrameLayout fullScreenVideoContainer;
    @BindView(R.id.home_view_container) InterceptTouchFrameLayout homeViewContainer;
    @BindView(R.id.main_content) LinearLayout mainContent;
    @Inject ActivityMediator activityMediator;

    @BindView(R.id.tab_container) ViewGroup tabContainerView;
    /**
     * Set to true by handleIntent once an intent url has been opened; the session-restore snackbar
     * action reads it so it does not open the tabs screen over that tab.
     */
    boolean intentHandled = false;
    /**
     * Its mode switches between DEFAULT_MODE and EDIT_MODE; most bar buttons force DEFAULT_MODE,
     * and a back press leaves EDIT_MODE before anything else.
     */
    HomeViewRecyclerAdapter recyclerAdapter;
    /**
     * Null until the main menu is first opened; a new instance is created each time menu items
     * arrive from subMenuFactory.
     */
    ListSubMenu<List<BaseAdapterLabelItem<HomeSubMenuAdapter.Type>>> subMenu;
    /**
     * Posted by updateProgress after progress reaches 100, so the bar keeps showing the full bar
     * briefly before it is hidden. The log line needs a current item because it reads
     * currentItem.id.
     */
    private Runnable progressHideTask = () -> {
        if (!tabsManager.isCurrentEmpty()) {
            Logger.info(LoggerUtils.getTabPrefix(tabsManager.currentItem.id) + "Update progress to 100 after delay", "LIFECYCLE");
        }
        addressBarContainer.setProgressVisibility(View.INVISIBLE);
        updateLoadState();
    };
    private AddressSuggestionAdapter suggestionAdapter;
    /**
     * Start of the current five-second window for the double-back exit; it starts at 0, so the
     * first press always opens a new window.
     */
    private long lastBackPressTime;
    /**
     * Non-null while a session load started by loadSessionTabs has not yet emitted; onNext sets it
     * back to null, and onDestroy unsubscribes a load still running.
     */
    private Subscription sessionSubscription;
    /**
     * Set when the tabs screen returns with new_tab; the next back press on the home view then
     * reopens the tabs screen instead of counting toward exit, and clears the flag.
     */
    private boolean newTabOpened;

    @Override
    public final Context getActivityContext() {
        return this;
    }

    @Override
    @TargetApi(21)
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before any listener setup below touches them, and tabListener is set
        // before loadSessionTabs so tabs restored during that load report to this activity.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        // openPopupTab reads this field to wire popup tabs to the same listener.
        tabsManager.tabListener = this;

        // The adapter owns the grid layout manager, and onConfigurationChanged later switches its
        // span count between 2 and 3.
        recyclerAdapter = new HomeViewRecyclerAdapter(this, imageLoader, historyManager);
        homeView.setLayoutManager(recyclerAdapter.layoutManager);
        homeView.setHasFixedSize(true);
        homeView.setItemAnimator(new DefaultItemAnimator());
        homeView.getItemAnimator().setAddDuration(500);
        homeView.getItemAnimator().setRemoveDuration(500);
        homeView.swapAdapter(recyclerAdapter, false);
        // A touch outside the grid's items leaves the grid's edit mode.
        homeView.setOnOutsideTouchListener(() -> recyclerAdapter.setMode(HomeViewRecyclerAdapter.Mode.DEFAULT_MODE));

        // Home items always open in a new tab (forceNewTab true). The click is ignored while there
        // is no session, because new tab creation reads the session id.
        recyclerAdapter.setOnItemClickListener((view, item) -> {
            analytics.logEvent(AnalyticsEventKey.HOMEPAGE, AnalyticsEventValue.HOME_OPEN);
            KeyboardUtils.hideKeyboard(view);
            if (sessionManager.getSession() != null) {
                handleUrlInput(item.domain.url, true);
            }
        });

        // Removing a home item does not delete its domain: displayableType is set to 1 and the
        // domain is saved, and the grid is refreshed only after the update has completed on the
        // main thread.
        recyclerAdapter.setOnItemRemoveListener(item -> {
            item.domain.displayableType = 1;
            dbStorage.updateDomainData(item.domain).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                analytics.logEvent(AnalyticsEventKey.HOMEPAGE, AnalyticsEventValue.HOME_EDIT_DELETE);
                recyclerAdapter.refresh();
            });
        });

        recyclerAdapter.setOnModeChangeListener(() -> {
            if (recyclerAdapter.mode == HomeViewRecyclerAdapter.Mode.EDIT_MODE) {
                analytics.logEvent(AnalyticsEventKey.HOMEPAGE, AnalyticsEventValue.HOME_EDIT_ENTER);
            }
        });

        // The tabs screen is told whether a current tab exists; its result comes back through
        // onActivityResult.
        addressBarContainer.getTabsCountBtn().setOnClickListener((view) -> {
            recyclerAdapter.setMode(HomeViewRecyclerAdapter.Mode.DEFAULT_MODE);
            ActivityMediator.openTabsScreen(this, tabsManager.isCurrentEmpty());
            KeyboardUtils.hideKeyboard(view);
            Logger.info("User pressed the \"Tabs Overview\" button", "USER_ACTION");
        });

        // The menu button toggles: an open submenu is closed, otherwise items are requested
        // asynchronously and the submenu is built and opened in the callback when they arrive.
        // onDestroy clears that callback.
        addressBarContainer.getMenuBtn().setOnClickListener((view) -> {
            recyclerAdapter.setMode(HomeViewRecyclerAdapter.Mode.DEFAULT_MODE);
            if (subMenu != null && subMenu.isOpened()) {
                subMenu.close();
            } else {
                subMenuFactory.setItemsCallback(items -> {
                    subMenu = subMenuFactory.createSubMenu(this);
                    subMenu.openMenu(addressBarContainer.getMenuBtn(), items);
                });
                subMenuFactory.subscribeItems();
            }
            KeyboardUtils.hideKeyboard(view);
            Logger.info("User pressed the \"Main Menu\" button", "USER_ACTION");
        });

        // One button serves two roles: refresh when the page has loaded, stop otherwise, with the
        // progress bar hidden at once on stop. With no current tab only the button state is
        // recomputed.
        addressBarContainer.getLoadStateButton().setOnClickListener((view) -> {
            if (tabsManager.currentTab != null) {
                if (tabsManager.currentTab.isPageLoaded()) {
                    analytics.logEvent(AnalyticsEventKey.ADDRESSBAR, AnalyticsEventValue.ADDR_REFRESH);
                    tabsManager.currentTab.refresh();
                    Logger.info("Reload by address bar button", "LIFECYCLE");
                } else {
                    analytics.logEvent(AnalyticsEventKey.ADDRESSBAR, AnalyticsEventValue.ADDR_STOP_LOAD);
                    tabsManager.currentTab.stopLoading();
                    addressBarContainer.setProgressVisibility(View.INVISIBLE);
                }
            }
            updateLoadState();
        });

        addressBarContainer.setActionListener(new AddressSearchViewContainer.AddressActionListener() {
            @Override
            public void onAddressLongClick() {
                 // The dialog's first callback opens the given text as typed input in the current
                 // tab; the second only puts the text into the bar through setTextWithoutFilter.
                 showDialog(DialogManager.createAddressBarMenuDialog(addressBarContainer.getContext(),
                         getAddressText(), analytics,
                         text -> {
                             Logger.info("User pasted this text into AddressBar:" + text);
                             handleUrlInput(text, false);
                         },
                         text -> addressBarContainer.setTextWithoutFilter(text)));
            }

            @Override
            public void onNormalModeEntered() {
                // In normal mode touches on the home container pass through again, and focus moves
                // to the container.
                HomeActivity.this.homeViewContainer.setInterceptListener(null);
                homeViewContainer.requestFocus();
            }

            @Override
            public void onEditModeEntered() {
                // A touch outside of the address bar leaves the edit mode
                HomeActivity.this.homeViewContainer.setInterceptListener((ev) -> {
                    // The listener removes itself first, so only the first outside touch acts; the
                    // previous bar text is restored before edit mode is left.
                    HomeActivity.this.homeViewContainer.setInterceptListener(null);
                    HomeActivity.this.addressBarContainer.restoreEditText();
                    HomeActivity.this.addressBarContainer.exitEditMode();
                 });
            }

            @Override
            public void onFindTextChanged(String text) {
                // Find-in-page callbacks go to the current tab and are ignored while no tab is
                // shown.
                if (HomeActivity.this.tabsManager.currentTab != null)
                    HomeActivity.this.tabsManager.currentTab.findAllMatches(text);
            }

            @Override
            public void onFindNext() {
                if (HomeActivity.this.tabsManager.currentTab != null)
                    HomeActivity.this.tabsManager.currentTab.findNextMatch();
            }

            @Override
            public void onFindPrevious() {
                if (HomeActivity.this.tabsManager.currentTab != null)
                    HomeActivity.this.tabsManager.currentTab.findPreviousMatch();
            }

            @Override
            public void onFindClosed() {
                if (HomeActivity.this.tabsManager.currentTab != null)
                    HomeActivity.this.tabsManager.currentTab.clearMatches();
            }
        });

        // Suggestions drop down below the whole top bar, not only below the text field.
        addressBarContainer.getAddressSearchView().setDropDownAnchor(R.id.top_bar_wrapper);
        addressBarContainer.getAddressSearchView().setOnKeyCustomListener(new AddressSearchView.OnKeyCustomListener() {
            @Override
            public void onSubmit(String submitText) {
                HomeActivity.this.onAddressBarSubmit(submitText);
            }

            @Override
            public void onItemSelected(SearchItem searchItem) {
                // Items with empty fill text are ignored entirely, without analytics or history
                // updates.
                if (TextUtils.isEmpty(searchItem.getFillText())) return;
                searchItem.reportSelected(HomeActivity.this.analytics);
                HistoryManager historyManager = HomeActivity.this.historyManager;
                // History entries get a fresh time and are saved without waiting for the result.
                // Suggestion items are not saved, and any other SearchItem type throws, so a new
                // type needs its own branch here.
                if (searchItem instanceof UrlHistoryItem) {
                    UrlHistoryItem item = (UrlHistoryItem) searchItem;
                    item.time = TimeUtils.getCurrentTime();
                    historyManager.storage.updateUrlHistoryItem(item).subscribe();
                } else if (searchItem instanceof HistoryItem) {
                    HistoryItem item = (HistoryItem) searchItem;
                    item.time = TimeUtils.getCurrentTime();
                    historyManager.storage.updateHistoryItem(item).subscribe();
                } else if (!(searchItem instanceof SuggestionItem)) {
                    throw new IllegalArgumentException("Please implement update for " + searchItem.getClass().getSimpleName());
                }
                // handleUrlInput reuses the current tab when one exists and opens a new tab
                // otherwise.
                HomeActivity.this.handleUrlInput(searchItem.getFillText(), false);
                HomeActivity.this.addressBarContainer.exitEditMode();
            }

            @Override
            public void onBackPressed() {
                // Back inside the bar gives up focus, puts back the text from before editing and
                // leaves edit mode.
                HomeActivity.this.tabContainerView.requestFocus();
                HomeActivity.this.addressBarContainer.restoreEditText();
                HomeActivity.this.addressBarContainer.exitEditMode();
            }
        });

        // Gaining focus enters edit mode and resets the grid mode, and the whole url is selected
        // when a tab is shown so typing replaces it. Losing focus with a tab shown resets the bar
        // text from the tab's url through onUrlChanged and hides the keyboard.
        addressBarContainer.getAddressSearchView().setOnFocusChangeListener((view, hasFocus) -> {
            Tab currentTab = tabsManager.currentTab;
            if (hasFocus) {
                addressBarContainer.enterEditMode();
                recyclerAdapter.setMode(HomeViewRecyclerAdapter.Mode.DEFAULT_MODE);
                if (currentTab != null) {
                    ((AddressSearchView) view).selectAll();
                }
            } else {
                if (currentTab != null) {
                    onUrlChanged(currentTab.getUrl());
                    KeyboardUtils.hideKeyboard(this);
                }
            }
            // The gradient over the bar text is hidden while editing, and the load-state button is
            // recomputed because updateLoadState only touches it in normal mode.
            addressBarContainer.getGradientView().setVisibility(hasFocus ? View.GONE : View.VISIBLE);
            updateLoadState();
        });

        suggestionAdapter = new AddressSuggestionAdapter(this);
        // The arrow on a suggestion only fills the bar, without submitting, and moves the caret to
        // the end of the text.
        suggestionAdapter.setOnItemSelectedListener((view, item) -> {
            Logger.info("User pressed on suggestion item: \"" + item.getFillText() + "\", provider: " + item.getSourceLabel(), "USER_ACTION");
            analytics.logEvent(AnalyticsEventKey.ADDRESSBAR, AnalyticsEventValue.ADDR_SUGGEST_ARROW);
            addressBarContainer.setText(item.getFillText());
            addressBarContainer.getAddressSearchView().setSelection(getAddressText().length());
        });

        addressBarContainer.getAddressSearchView().setAdapter(suggestionAdapter);
        // Session loading is asynchronous, so tabs may appear after onCreate has returned.
        loadSessionTabs();
        AnalyticsUtils.trackVersion(preferences, analytics);
        // The push SDK starts with the user's launch, once the version tracking has started the
        // analytics SDK, which reads the previous launch time.
        MessageManager.initialize(getApplication());
        TrackingManager.processReferrer(preferences, sessionManager, analytics, apiService);

        // Before Lollipop the legacy CookieSyncManager has to be created before it can be used,
        // and CookieSyncManagerHelper.sync runs in onPause. Cookie acceptance follows the
        // preference.
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }
        cookieManager.setAcceptCookie(preferences.isCookies());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleIntent reads getIntent(), so the new intent replaces the old one before the
        // session load runs again; loadSessionTabs returns early if a load is already running.
        setIntent(intent);
        loadSessionTabs();
    }

    @Override
    protected final void injectDependencies() {
        App.getInstance().appComponent.inject(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The default-browser choice is also handled in onResume, and both calls read the current
        // intent.
        DefaultBrowserHelper.sendSetDefaultBrowserBroadcast(preferences);
        DefaultBrowserHelper.handleDefaultBrowserChoice(this, preferences, analytics, getIntent(), sessionManager);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cookies are flushed to storage only when they are enabled.
        if (preferences.isCookies()) {
            CookieSyncManagerHelper.sync();
        }
        // The remote-config flag defaults to true when it is missing, so tabs are paused unless
        // the config turns this off; onResume applies the same check.
        if (sessionManager.getRemoteConfig().getBoolean("settings/disableVideoInBackground", true)) {
            tabsManager.pauseTabs();
        }
        // A screenshot is taken of the shown tab, and its state is saved only after the screenshot
        // observable emits. Both steps are skipped while the current tab is searching.
        if (tabsManager.currentTab != null && !tabsManager.isCurrentSearching()) {
            BaseTab currentTab = tabsManager.currentTab;
            Action0 saveState = tabsManager::saveCurrentTabState;
            Observable observable = currentTab.createScreenshotObservable(currentTab.getUrl()).observeOn(AndroidSchedulers.mainThread());
            observable.subscribe(new SimpleSubscriber<Object>() {
                @Override
                public void onNext(Object result) {
                    saveState.call();
                }
            });
        }
        // Every tab of the session is passed through updateTabItem, and only those it accepts are
        // saved, each through saveTabItem.
        if (tabsManager.sessionManager.getSession() != null) {
            Observable.from(tabsManager.sessionManager.getSession().tabs).filter(tabsManager::updateTabItem)
                    .flatMap(tabsManager::saveTabItem).observeOn(AndroidSchedulers.mainThread()).subscribe();
        }
        if (subMenu != null && subMenu.isOpened()) {
            subMenu.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sessionManager.getRemoteConfig().getBoolean("settings/disableVideoInBackground", true)) {
            // Only the current tab is resumed; other tabs paused in onPause stay paused until they
            // are shown.
            tabsManager.forCurrentTab(Tab::resumeTimers, Tab::resumeWebView);
        }
        updateLoadState();
        // The remote config is refreshed on every resume.
        updateTaskManager.updateRemoteConfig();
        DefaultBrowserHelper.handleDefaultBrowserChoice(this, preferences, analytics, getIntent(), sessionManager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is detached so tabs stop calling into this activity. Cached tabs are
        // evicted and currentTab is cleared, so restoreSession in a new activity reaches the
        // current item through runOnTab by currentItem.id.
        tabsManager.tabListener = null;
        tabsManager.tabsCache.evictAll();
        tabsManager.currentTab = null;
        Logger.info("Clear of tabs LRUCache", "TAB");
        // Clearing the items callback keeps items that arrive late from opening a menu for this
        // activity.
        subMenuFactory.setItemsCallback(null);
        if (sessionSubscription != null && !sessionSubscription.isUnsubscribed()) {
            sessionSubscription.unsubscribe();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The chosen app language is applied again, since a configuration change can reset it.
        LocaleUtils.setLocale(this, preferences.getLanguage());
        // Three columns in landscape, two in portrait
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && recyclerAdapter.layoutManager.getSpanCount() == 2) {
            recyclerAdapter.columnWidth = DimensUtils.getColumnWidth();
            recyclerAdapter.layoutManager.setSpanCount(3);
            recyclerAdapter.notifyDataSetChanged();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && recyclerAdapter.layoutManager.getSpanCount() == 3) {
            recyclerAdapter.columnWidth = DimensUtils.getColumnWidth();
            recyclerAdapter.layoutManager.setSpanCount(2);
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: close find mode, go back in the page or return to the parent
        // tab, leave grid edit mode, return to the tabs screen after a new tab, and otherwise exit
        // on a double press.
        if (addressBarContainer.isFindTextMode()) {
            addressBarContainer.exitFindMode();
            return;
        }
        // parentTabId -1 means the tab was not opened from another tab; a parent no longer in the
        // session counts the same. Back history of the page wins over returning to the parent.
        if (tabsManager.currentTab != null
                && (tabsManager.currentTab.canGoBack() || tabsManager.getTabItem(tabsManager.currentTab.parentTabId) != null)) {
            analytics.logEvent(AnalyticsEventKey.CONTENT, AnalyticsEventValue.NAVIGATE_BACK_SYS);
            // Used both to show the parent tab and, through undo, to show the closed tab again.
            Action2<TabDataItem, Tab> showTabAction = (tabItem, tab) -> {
                updateTabsCount(true);
                showTab(tabItem, tab);
                tabContainerView.requestFocus();
            };
            // Page history always comes first, so a tab opened from another tab is closed only
            // once it has nothing left to go back to.
            if (tabsManager.currentTab.canGoBack()) {
                tabsManager.currentTab.goBack();
                return;
            }
            // A tab opened from another tab is closed and its parent is shown again
            long parentTabId = tabsManager.currentTab.parentTabId;
            long tabId = tabsManager.currentTab.tabId;
            if (tabId != -1L) {
                TabDataItem closedItem = tabsManager.getTabItem(tabId);
                // An undo snackbar is shown only when the web view is attached, and the stored
                // removal waits for it. The snackbar is created with LENGTH_LONG, so getDuration
                // returns LENGTH_LONG and 2750 is passed; a detached view is removed with delay 0.
                if (tabsManager.currentTab.getWebView() != null && tabsManager.currentTab.getWebView().attached) {
                    Snackbar snackbar = Snackbar.make(tabsManager.currentTab.getWebView(), R.string.tab_closed_snackbar, Snackbar.LENGTH_LONG)
                            .setAction(R.string.undo, view -> tabsManager.restoreTab(closedItem, showTabAction));
                    snackbar.show();
                    tabsManager.scheduleTabRemoval(closedItem, snackbar.getDuration() == Snackbar.LENGTH_LONG ? 2750 : 1500);
                } else {
                    tabsManager.scheduleTabRemoval(closedItem, 0);
                }
                // The item leaves the session list at once, so the tab count and parent lookups
                // stop seeing it while the stored removal is still pending.
                tabsManager.sessionManager.getSession().tabs.remove(closedItem);
                tabsManager.runOnTab(parentTabId, showTabAction);
            }
        } else if (recyclerAdapter.mode != HomeViewRecyclerAdapter.Mode.DEFAULT_MODE) {
            recyclerAdapter.setMode(HomeViewRecyclerAdapter.Mode.DEFAULT_MODE);
        } else {
            if (newTabOpened) {
                newTabOpened = false;
                ActivityMediator.openTabsScreen(this, tabsManager.isCurrentEmpty());
                KeyboardUtils.hideKeyboard(this);
            } else {
                // Example: the first press at t=10000 finds 0 < 5000, starts the window and shows
                // the toast. A press at t=12000 finds 10000 not below 7000, keeps the window and
                // exits. A press at t=16000 instead would find 10000 < 11000, start a new window
                // and show the toast again.
                long timeNow = System.currentTimeMillis();
                if (lastBackPressTime < timeNow - 5000) {
                    lastBackPressTime = timeNow;
                }
                if (timeNow == lastBackPressTime) {
                    ToastUtils.showResId(R.string.press_again_exit);
                } else {
                    // Tabs are paused before the activity finishes.
                    if (tabsManager.hasTabs()) {
                        tabsManager.pauseTabs();
                    }
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public final void updateFindCounter(String counter) {
        // The counter text comes from the tab's find-in-page results.
        addressBarContainer.findTextCounter.setText(counter);
    }

    /**
     * Handles a request of a web page to open a new window. A request that follows a click
     * within two seconds is opened at once, otherwise the user is asked for the popup permission.
     *
     * @param webViewTab The tab making the request.
     * @param resultMsg  The message that receives the new web view.
     */
    @Override
    public final void openInNewTab(final BaseTab webViewTab, final Message resultMsg) {
        // The platform expects the message to be sent back with a web view, so the request is
        // dropped when either the message or the source web view is missing.
        if (resultMsg == null) {
            Logger.error(new NullPointerException("resultMsg = null"));
            return;
        }
        CustomHistoryWebView webView = webViewTab.getWebView();
        if (webView == null) {
            Logger.error(new LogException("NPE webView = null"));
            return;
        }
        // Shows the popup tab once TabsManager has turned it into a real tab.
        Action2<TabDataItem, Tab> showPopupTab = (newTabItem, newTab) -> {
            updateTabsCount(true);
            showTab(newTabItem, newTab);
            tabContainerView.requestFocus();
        };
        long lastClickTime = webView.getLastClickTime();
        long now = System.currentTimeMillis();
        // toSeconds truncates: a click 1999 ms ago gives 1 and the popup opens at once, while 2000
        // ms gives 2 and the user is asked.
        if (TimeUnit.MILLISECONDS.toSeconds(now - lastClickTime) < 2) {
            openPopupTab(webViewTab.tabId, showPopupTab, resultMsg);
        } else {
            // The dialog names the host of the current page, or the whole url when no host can be
            // parsed, and highlights it in the text.
            final String url = webView.getUrl();
            int[] permissionCodes = {WebPermissions.POPUP_WINDOW.code};
            List<WebPermissions> permissionList = new ArrayList<>();
            permissionList.add(WebPermissions.POPUP_WINDOW);
            String domain = UrlUtils.getHost(url);
            if (domain == null) {
                domain = url;
            }
            String dialogDescription = String.format(getString(R.string.site_want_to_create_popup), domain);
            webPermissionManager.requestPermission(this, url, permissionList,
                    StringUtils.highlightSubstring(dialogDescription, domain),
                    (response) -> {
                        // The first callback always opens the popup and stores the permission only
                        // when its flag is true; the second stores a denial when its flag is true
                        // and opens nothing.
                        if (response)
                            webPermissionManager.allowPermissions(url, permissionCodes);
                        openPopupTab(webViewTab.tabId, showPopupTab, resultMsg);
                    }, (response) -> {
                        if (response)
                            webPermissionManager.denyPermissions(url, permissionCodes);
                    });
        }
    }

    /**
     * resultMsg.obj must be the WebView.WebViewTransport that the platform sends with a new-window
     * request, hence the cast. The popup tab is not stored or shown here: its TabDataItem has no
     * parser, and TabsManager.onPopupUrl receives the item, tab and showPopupTab when the new web
     * view reports its next url. sendToTarget hands the web view back to the requesting page.
     */
    private void openPopupTab(long parentTabId, Action2<TabDataItem, Tab> showPopupTab, Message resultMsg) {
        long now = TimeUtils.getCurrentTime();
        long sessionId = tabsManager.sessionManager.getSession().id;
        TabDataItem popupTabItem = new TabDataItem(parentTabId, sessionId, null, null, "", now, now);
        Tab popupTab = new Tab();
        popupTab.setTabListener(tabsManager.tabListener);
        popupTab.createWebView(tabsManager.webClientListener);
        popupTab.parentTabId = parentTabId;
        popupTab.getWebView().setNextUrlListener(nextUrl -> tabsManager.onPopupUrl(popupTabItem, popupTab, showPopupTab, nextUrl));
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(popupTab.getWebView());
        resultMsg.sendToTarget();
    }

    @Override
    public final void closeTab(BaseTab baseTab) {
        // The ids are read up front; both callbacks ignore the tab they resolve and only close by
        // baseTabId.
        long baseTabId = baseTab.tabId;
        long parentId = baseTab.parentTabId;
        // The given tab is closed once its parent, or the latest tab if it has no parent (or the
        // parent was closed), has been resolved; refreshTabState then shows the new current tab.
        if (parentId != -1 && tabsManager.getTabItem(parentId) != null) {
            tabsManager.runOnTab(parentId, (tabItem, tab) -> tabsManager.closeTab(baseTabId, this::refreshTabState));
        } else {
            tabsManager.onLatestTab((latestTabItem, latestTab) -> tabsManager.closeTab(baseTabId, this::refreshTabState));
        }
    }

    /**
     * Returns null when the parsed url is empty, and the parser otherwise, including for scheme
     * urls, which go to SchemeManager without touching any tab. Other input loads into the current
     * tab, or into a new tab when forced or when no tab is shown.
     */
    final UrlParser handleUrlInput(String text, boolean forceNewTab) {
        UrlParser urlParser = new UrlParser(text);
        String url = urlParser.url;
        if (TextUtils.isEmpty(url)) {
            urlParser = null;
        } else {
            if (!url.equals(urlParser.originalText)) {
                Logger.info("Input text changed from: \"" + urlParser.originalText + "\" to: \"" + url + "\"");
            }
            KeyboardUtils.hideKeyboard(this);
            if (urlParser.isScheme) {
                schemeManager.handleScheme(this, url);
            } else {
                // Searches are kept in history unless the no-browsing-history preference is on;
                // the history entry uses the parser's displayUrl.
                if (urlParser.isSearch && !preferences.isNoBrowsingHistory()) {
                    historyManager.storage.updateHistoryItem(new HistoryItem(urlParser.displayUrl, TimeUtils.getCurrentTime()))
                            .subscribe(result -> Logger.info("Search query is added to history: " + url));
                }
                // A new tab is first inserted into storage with parent -1L and the current session
                // id. A null insert result is filtered out, and onTabCreated runs on the main
                // thread, then calls onTabOpened to show the tab.
                if (forceNewTab || tabsManager.currentTab == null) {
                    addressBarContainer.exitEditMode();
                    Action1<TabDataItem> logNewTab = createdItem -> Logger.info(LoggerUtils.getTabPrefix(createdItem.id) + "New tab is created sessionId: " + createdItem.sessionId, "TAB", Logger.Level.DETAILS);
                    Action2<TabDataItem, Tab> onTabOpened = (newTabItem, newTab) -> {
                        updateTabsCount(true);
                        showTab(newTabItem, newTab);
                        tabContainerView.requestFocus();
                        logNewTab.call(newTabItem);
                    };
                    // urlParser is assigned twice, so it is not effectively final, and the
                    // anonymous subscriber can only capture this final copy.
                    final UrlParser newTabParser = urlParser;
                    long now = TimeUtils.getCurrentTime();
                    TabDataItem tabItem = new TabDataItem(-1L, tabsManager.sessionManager.getSession().id, urlParser,
                            urlParser.displayUrl, "", now, now);
                    Observable observable = tabsManager.storage.insertTab(tabItem).observeOn(AndroidSchedulers.mainThread())
                            .filter(newItem -> newItem != null);
                    observable.subscribe(new SimpleSubscriber<Object>() {
                        @Override
                        public void onNext(Object result) {
                            tabsManager.onTabCreated((TabDataItem) result, newTabParser, onTabOpened);
                        }
                    });
                } else {
                    // The previous load is stopped before the new url is loaded, and the grid is
                    // hidden so the tab is visible.
                    tabsManager.currentTab.stopLoading();
                    tabsManager.currentTab.loadParsedUrl(urlParser);
                    updateLoadState();
                    homeView.setVisibility(View.INVISIBLE);
                    tabContainerView.requestFocus();
                }
            }
        }
        return urlParser;
    }

    final void onAddressBarSubmit(String inputText) {
        // Pending suggestion requests are cancelled even for empty input, so stale results cannot
        // reopen the dropdown.
        suggestionManager.cancelRequests();
        if (TextUtils.isEmpty(inputText)) return;
        Logger.info("Processing user input from AddressBar: \"" + inputText + "\"", "USER_ACTION");
        UrlParser urlParser = handleUrlInput(inputText, false);
        // The open-url event is logged only when the parser did not mark the input as a search.
        if (urlParser != null && !TextUtils.isEmpty(urlParser.url)) {
            addressBarContainer.exitEditMode();
            if (!urlParser.isSearch) {
                analytics.logEvent(AnalyticsEventKey.ADDRESSBAR, AnalyticsEventValue.ADDR_OPEN_URL);
            }
        }
    }

    private void loadSessionTabs() {
        // Guards against two session loads running at once, for example onCreate followed quickly
        // by onNewIntent.
        if (sessionSubscription != null && !sessionSubscription.isUnsubscribed()) {
            Logger.info("Load session is already running", "SESSION");
            return;
        }
        Logger.info("Start loading session", "SESSION");
        // observeSessionState emits whether a session is already loaded. If not, the current tab
        // or home view is shown and the intent handled. If so, the last session is merged
        // automatically or offered in a snackbar, and then the same restore and intent steps run.
        Observable observable = sessionManager.observeSessionState().flatMap(loaded -> {
            if (!(Boolean) loaded) {
                // The emitted hasIntentData value is not used further; the emission only drives
                // doOnNext.
                return Observable.just(hasIntentData()).doOnNext(result -> {
                    restoreSession();
                    if (handleIntent()) {
                        Logger.info("Intent is handled", "LIFECYCLE", Logger.Level.DETAILS);
                    }
                });
            }
            return Observable.just(sessionManager.shouldRestoreSession())
                    .flatMap(autoRestore -> {
                        // On auto-restore the merged result is mapped to true and the tab count is
                        // updated with animation.
                        if ((Boolean) autoRestore) {
                            return sessionManager.loadLastSession().map(merged -> true)
                                    .doOnNext(result -> updateTabsCount(true));
                        }
                        return Observable.just(sessionManager.hasTabsInLastSession()).doOnNext(hasPrevious -> {
                            if ((Boolean) hasPrevious) {
                                // The snackbar text uses a plural resource for the last session's
                                // tab count.
                                int count = sessionManager.getLastSessionTabCount();
                                String message = String.format(getResources()
                                        .getQuantityString(R.plurals.you_have_x_tabs_from_last_session, count), count);
                                String actionText = getString(R.string.restore).toUpperCase();
                                Snackbar snackbar = Snackbar.make(homeView, message, Snackbar.LENGTH_LONG)
                                        .setAction(actionText, view -> {
                                            // The tab count before the merge is kept so the number
                                            // of restored tabs can be derived.
                                            int tabsCount = sessionManager.getSession().tabs.size();
                                            Observable restoreObservable = Observable.just(tabsCount > 0)
                                                    .doOnNext(result -> Logger.info("Current session has " + sessionManager.getSession().tabs.size() + " tabs", "SESSION"))
                                                    .flatMap(result -> {
                                                        return sessionManager.loadLastSession();
                                                    })
                                                    .doOnNext(result -> Logger.info("Session is merged tabs count:" + sessionManager.getSession().tabs.size(), "SESSION"))
                                                    .observeOn(AndroidSchedulers.mainThread());
                                            restoreObservable.subscribe(new SimpleSubscriber<Object>() {
                                                @Override
                                                public void onNext(Object result) {
                                                    Session session = (Session) result;
                                                    preferences.disableRestoreSessionReminder();
                                                    updateTabsCount(true);
                                                    // Example: 3 tabs before and 8 after the merge give
                                                    // restored 5, shown as the plural restored text.
                                                    int restored = session.tabs.size() - tabsCount;
                                                    String restoredText = String.format(getResources()
                                                            .getQuantityString(R.plurals.restored_x_tabs, restored), restored);
                                                    Snackbar.make(homeView, restoredText, Snackbar.LENGTH_SHORT).show();
                                                    Logger.info("Open tabs screen after session is merged", "SESSION");
                                                    // The latest tab is shown, and the tabs screen is
                                                    // opened only when no intent url was handled during
                                                    // this activity's life.
                                                    tabsManager.onLatestTab((latestItem, latestTab) -> showTab(latestItem, latestTab));
                                                    if (!intentHandled) {
                                                        ActivityMediator.openTabsScreen(HomeActivity.this, tabsManager.isCurrentEmpty());
                                                    }
                                                    KeyboardUtils.hideKeyboard(view);
                                                }
                                            });
                                            analytics.logEvent(AnalyticsEventKey.HISTORY, AnalyticsEventValue.SESSION_RESTORE_DIALOG);
                                        })
                                        .addCallback(new Snackbar.Callback() {
                                            @Override
                                            public void onDismissed(Snackbar bar, int event) {
                                                // When the snackbar closes and the reminder is still
                                                // due, a toast appears one second later pointing to
                                                // the menu, and the reminder counter goes up.
                                                if (preferences.shouldShowRestoreSessionReminder()) {
                                                    Observable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                                                            .subscribe(result -> ToastUtils.showResId(R.string.restore_available_from_menu));
                                                    preferences.incrementRestoreSessionReminder();
                                                }
                                            }
                                        });
                                // The explicit duration replaces LENGTH_LONG.
                                snackbar.setDuration(5000);
                                snackbar.show();
                            }
                        });
                    })
                    .doOnNext(result -> {
                        // Runs after both the auto-restore and the offer paths. When the intent
                        // opened nothing and no tab is current but tabs exist, the latest tab is
                        // shown.
                        restoreSession();
                        if (!handleIntent() && tabsManager.isCurrentEmpty() && tabsManager.hasTabs()) {
                            Logger.info("Restore current tab after App was restored", "SESSION");
                            tabsManager.onLatestTab(this::showTab);
                        }
                    });
        }).observeOn(AndroidSchedulers.mainThread());
        sessionSubscription = observable.subscribe(new SimpleSubscriber<Object>() {
            @Override
            public void onNext(Object result) {
                // Clearing the subscription lets a later onNewIntent start a new load.
                sessionSubscription = null;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("Open Home activity with result Code:" + resultCode, "LIFECYCLE");
        // Results with this request code carry one extra, checked in order: tab_id shows that tab,
        // new_tab returns to the home view, close_all clears the count, remove_tab may move to
        // another tab, restore_tabs refreshes the count, and new_tab_from_bookmark opens a url in
        // a new tab.
        if (requestCode == 222 && resultCode == RESULT_OK && data != null) {
            if (data.hasExtra("tab_id")) {
                long tabId = data.getLongExtra("tab_id", -1);
                tabsManager.runOnTab(tabId, this::showTab);
                updateTabsCount(false);
            } else if (data.hasExtra("new_tab")) {
                // The update dialog is shown only on this path, when the update manager reports
                // that an update is required.
                newTabOpened = true;
                resetHomeView();
                if (updateTaskManager.isUpdateRequired()) {
                    dialogManager.showUpdateDialog(this, sessionManager.getRemoteConfig(), analytics, apiService);
                }
                updateTabsCount(false);
                KeyboardUtils.hideKeyboard(this);
            } else if (data.hasExtra("close_all")) {
                addressBarContainer.getTabsCountBtn().setText("");
                resetHomeView();
                updateTabsCount(false);
            } else if (data.hasExtra("remove_tab")) {
                // fromCurrent is true when the current item is no longer in the session's tab
                // list, meaning the shown tab was removed there. In that case, or with no current
                // tab and a tab_data_items extra of 0, the latest tab is shown, or the home view
                // when no tabs remain.
                boolean fromCurrent = tabsManager.currentItem != null
                        && !tabsManager.sessionManager.getSession().tabs.contains(tabsManager.currentItem);
                if (fromCurrent || (tabsManager.isCurrentEmpty() && data.getIntExtra("tab_data_items", 0) == 0)) {
                    if (tabsManager.hasTabs()) {
                        tabsManager.onLatestTab(this::showTab);
                    } else {
                        resetHomeView();
                    }
                }
                updateTabsCount(false);
            } else if (data.hasExtra("restore_tabs")) {
                updateTabsCount(true);
            } else if (data.hasExtra("new_tab_from_bookmark")) {
                String tabUrl = data.getStringExtra("new_tab_from_bookmark");
                Logger.info("Open with result create tab from bookmark on tabs screen url:" + tabUrl, "LIFECYCLE");
                handleUrlInput(tabUrl, true);
            }
        } else if (requestCode == 224 && resultCode == RESULT_OK && data != null) {
            if (data.hasExtra("new_tab_from_bookmark")) {
                String tabUrl = data.getStringExtra("new_tab_from_bookmark");
                Logger.info("Open with result create tab from bookmark url:" + tabUrl, "LIFECYCLE");
                handleUrlInput(tabUrl, true);
            }
        } else if (requestCode == 226 && resultCode == RESULT_OK && data != null) {
            if (data.hasExtra("clean_suggestion_list")) {
                suggestionAdapter.clear();
            }
        }
        // Checked on its own, apart from the chain above. A non-OK result passes null so the
        // pending upload callback is completed; an OK result without data calls nothing. The cast
        // picks the Uri overload.
        if (requestCode == 225) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    analytics.logEvent(AnalyticsEventKey.CONTENT, AnalyticsEventValue.FILE_UPLOAD_OK);
                    tabsManager.onUploadResult(data.getData());
                }
            } else {
                tabsManager.onUploadResult((Uri) null);
            }
        }
    }

    /**
     * Opens the url of the intent the activity was started with.
     *
     * @return false if the intent carries no data
     */
    final boolean handleIntent() {
        // handled stays true for session intents too, which are cleared without opening anything;
        // false is returned only without intent data.
        boolean handled = true;
        Intent intent = getIntent();
        if (hasIntentData()) {
            if (IntentUtils.isSessionIntent(intent, sessionManager)) {
                setIntent(null);
            } else {
                boolean tracked = IntentUtils.trackIntentSource(intent, analytics);
                String dataString = intent.getDataString();
                Logger.info("Received intent with uri:" + dataString);
                // An intent url that is already open switches to that tab instead of opening a
                // duplicate.
                TabDataItem existingItem = tabsManager.findTabByUrl(dataString);
                if (existingItem != null) {
                    Logger.info("Found existing tab with intent's uri, switching to tabId: " + existingItem.id, "TAB");
                    tabsManager.runOnTab(existingItem.id, this::showTab);
                } else {
                    handleUrlInput(dataString, true);
                    // The external new-tab event is logged only when trackIntentSource did not
                    // already report the intent's source.
                    if (!tracked) {
                        analytics.logEvent(AnalyticsEventKey.TABS, AnalyticsEventValue.NEW_TAB_EXTERNAL);
                    }
                }
                intentHandled = true;
                // After this getIntent() returns null, so later calls to handleIntent in this
                // activity do not open the same url again.
                setIntent(null);
                updateTabsCount(false);
            }
        } else {
            handled = false;
        }
        return handled;
    }

    final void restoreSession() {
        // A current item with a live Tab is shown directly; without one, runOnTab resolves the Tab
        // by item id, as after onDestroy emptied the cache. With no current item the home view is
        // shown.
        if (!tabsManager.isCurrentEmpty()) {
            Logger.info(LoggerUtils.getTabPrefix(tabsManager.currentItem.id) + "Restore current tab after Activity was restored");
            if (tabsManager.currentTab != null) {
                showTab(tabsManager.currentItem, tabsManager.currentTab);
            } else {
                tabsManager.runOnTab(tabsManager.currentItem.id, this::showTab);
            }
        } else {
            resetHomeView();
        }
        updateTabsCount(false);
    }

    public final String getAddressText(){
        return addressBarContainer.getAddressSearchView().getText().toString();
    }

    public final void resetHomeView() {
        homeView.setVisibility(View.VISIBLE);
        // The current tab is cleared before the grid refresh and the bar reset, so the callbacks
        // below see no tab and hide the load-state button.
        tabsManager.clearCurrent();
        // The outgoing web view is captured before it is removed so its tab can be screenshotted.
        View leaving = tabContainerView.getChildAt(0);
        tabContainerView.removeAllViews();
        scheduleScreenshot(leaving);
        recyclerAdapter.refresh();
        // pendingText is cleared so a later exit from edit mode does not restore the old url.
        addressBarContainer.pendingText = null;
        addressBarContainer.getAddressSearchView().setText("");
        addressBarContainer.setProgressVisibility(View.INVISIBLE);
        addressBarContainer.favIcon.setImageResource(R.drawable.search);
        refreshToolbar();
        updateLoadState();
    }

    @Override
    public final void onScrolled(int previousY, int currentY) {
        // The bar moves with scrolling only in fullscreen mode, outside edit mode, and with a
        // shown tab that is not searching.
        if (preferences.isFullScreen() && addressBarContainer.mode == AddressSearchViewContainer.Mode.NORMAL_MODE
                && !tabsManager.isCurrentEmpty() && !tabsManager.isCurrentSearching()) {
            int delta = previousY - currentY;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addressBarContainer.getLayoutParams();
            // Small moves are dropped: a delta from 0 to 9 when topMargin plus delta is at least
            // 0, and a delta from -1 to -10 when it is at or below minus the bar height.
            if (delta >= 0 && delta < 10 && params.topMargin + delta >= 0) {
                return;
            }
            if (delta < 0 && delta >= -10 && params.topMargin + delta <= -addressBarContainer.getHeight()) {
                return;
            }
            // The margin is clamped between minus the bar height and 0. Example with height 150:
            // margin 0 and delta 30 give -30; margin -140 and delta 30 give -150; margin -20 and
            // delta -30 give 0.
            params.topMargin = Math.min(0, Math.max(params.topMargin - delta, -addressBarContainer.getHeight()));
            addressBarContainer.setLayoutParams(params);
        }
    }

    @Override
    public final void refreshToolbar() {
        if (preferences.isFullScreen()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addressBarContainer.getLayoutParams();
            // The bar is pushed fully back into view; outside fullscreen its margin is left alone.
            params.topMargin = 0;
            addressBarContainer.setLayoutParams(params);
        }
    }

    @Override
    public final void onTouchEnded() {
        if (preferences.isFullScreen() && !tabsManager.isCurrentEmpty()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addressBarContainer.getLayoutParams();
            // A bar that is fully shown or fully hidden stays put; only a bar stopped partway is
            // snapped.
            if ((params.topMargin <= -addressBarContainer.getHeight()) || (params.topMargin >= 0)) {
                return;
            }
            // It snaps to the nearer end: with height 150 the midpoint is -75, so margin -80 hides
            // fully to -150 and margin -60 shows fully to 0.
            int target = (params.topMargin < (-addressBarContainer.getHeight() / 2)) ? -addressBarContainer.getHeight() : 0;
            TopMarginAnimation anim = new TopMarginAnimation(addressBarContainer, target);
            anim.setDuration(300);
            addressBarContainer.startAnimation(anim);
        }
    }

    @Override
    public final boolean onPageTapped() {
        // A tap on the page closes find mode.
        if (addressBarContainer.isFindTextMode()) {
            addressBarContainer.exitFindMode();
            return false;
        }
        return false;
    }

    @Override
    public final void showToolbar() {
        // The bar slides back to margin 0 only while a tab is shown; on the home view it stays
        // put.
        if (!tabsManager.isCurrentEmpty()) {
            TopMarginAnimation anim = new TopMarginAnimation(addressBarContainer, 0);
            anim.setDuration(300);
            addressBarContainer.startAnimation(anim);
        }
    }

    @Override
    public final ViewGroup getMainContainer(){
        return mainContent;
    }

    @Override
    public final ViewGroup getFullscreenContainer(){
        return fullScreenVideoContainer;
    }

    @Override
    public final void onEnterFullscreen(){
        analytics.logEvent(AnalyticsEventKey.CONTENT, AnalyticsEventValue.VIDEO_FULL_SCREEN);
        // Before Jelly Bean only the window fullscreen flag is set. Later versions use system UI
        // flags on a black root background and keep the screen on, with immersive sticky mode from
        // KitKat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            decorView.getRootView().setBackgroundColor(Color.BLACK);
            decorView.setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public final void onExitFullscreen(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // Clearing all system UI flags brings the status and navigation bars back.
            getWindow().getDecorView().setSystemUiVisibility(0);
        }
        // Keep-screen-on is cleared on every version, even where it was never set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public final void updateProgress(int progress) {
        addressBarContainer.setProgressBar(progress);
        // Earlier pending hide tasks are removed first, so repeated 100 reports cause a single
        // hide, 400 after the last one.
        if (progress == 100) {
            addressBarContainer.removeCallbacks(progressHideTask);
            addressBarContainer.postDelayed(progressHideTask, 400);
        } else {
            updateLoadState();
        }
    }

    @Override
    public final void onLongPressLink(String linkUrl, String title, ContentType contentType) {
        // A link press is an image press without an image url.
        onLongPressImage(null, linkUrl, title, contentType);
    }

    /**
     * Shows the context menu dialog for a link or an image of the current page.
     *
     * @param imageUrl the url of the image
     * @param linkUrl the url of the link
     * @param title the title of the link or image, also used when sharing
     */
    @Override
    public final void onLongPressImage(final String imageUrl, final String linkUrl, final String title, final ContentType contentType) {
        // Needs a link or an image url; the title alone is not enough. onLongPressLink passes
        // no image, so it needs a link.
        if (TextUtils.isEmpty(linkUrl) && TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // The shown tab's id goes to the dialog, and onOpenInNewTab below uses its tabId argument
        // as the new tab's parent.
        showDialog(DialogManager.createContextMenuWebViewDialog(this, imageUrl, title, linkUrl, tabsManager.currentTab.tabId, contentType, new ContextMenuWebViewBottomDialog.ContextMenuWebViewBottomListener() {
            @Override
            public void onOpenInAnotherApp(String url) {
                Intent external = IntentUtils.getExternalAppIntent(url);
                // Nothing happens when no external intent could be built for the url.
                if (external != null) {
                    analytics.logEvent(AnalyticsEventKey.CONTENT, AnalyticsEventValue.LINK_MENU_OPEN_ANOTHER_APP);
                    DeviceUtils.sendToExternalApp(HomeActivity.this, external, true);
                }
            }

            @Override
            public void onShare(String url) {
                analytics.logEvent(AnalyticsEventKey.CONTENT, AnalyticsEventValue.LINK_MENU_SHARE);
                DeviceUtils.shareUrl(HomeActivity.this, url, title);
            }

            @Override
            public void onOpen(String url) {
                analytics.logEvent(AnalyticsEventKey.CONTENT, AnalyticsEventValue.LINK_MENU_OPEN);
                // Opens in the current tab like typed input.
                HomeActivity.this.handleUrlInput(url, false);
            }

            @Override
            public void onOpenInNewTab(long tabId, String url) {
                analytics.logEvent(AnalyticsEventKey.CONTENT, AnalyticsEventValue.LINK_MENU_OPEN_NEW);
                // The same empty-url and scheme checks as handleUrlInput apply, but the new tab
                // opens in the background: the bar is not touched and a snackbar offers to switch.
                UrlParser urlParser = new UrlParser(url);
                if (TextUtils.isEmpty(urlParser.url)) {
                    return;
                }
                if (urlParser.isScheme) {
                    HomeActivity.this.schemeManager.handleScheme(HomeActivity.this, urlParser.url);
                    return;
                }
                Action2<TabDataItem, Tab> showCreatedTab = (newTabItem, newTab) -> {
                    updateTabsCount(true);
                    Snackbar.make(homeView, getString(R.string.new_tab_opened), Snackbar.LENGTH_LONG)
                            .setAction(R.string.switch_tab, view -> {
                                Logger.info(LoggerUtils.getTabPrefix(newTabItem.id) + "Open link in new tab url:" + newTabItem.urlParser.displayUrl, "TAB");
                                // The switch resolves the tab through runOnTab but then shows the
                                // captured new item and tab.
                                tabsManager.runOnTab(newTabItem.id, (basicTabItem, basicTab) -> showTab(newTabItem, newTab));
                            })
                            .show();
                };
                long now = TimeUtils.getCurrentTime();
                Observable observable = tabsManager.storage.insertTab(new TabDataItem(tabId,
                        tabsManager.sessionManager.getSession().id, urlParser, urlParser.displayUrl, "", now, now))
                        .observeOn(AndroidSchedulers.mainThread()).filter(newItem -> newItem != null);
                observable.subscribe(new SimpleSubscriber<Object>() {
                    @Override
                    public void onNext(Object result) {
                        tabsManager.onTabCreated((TabDataItem) result, urlParser, showCreatedTab);
                    }
                });
            }

            @Override
            public void onCopyLink(String url) {
                analytics.logEvent(AnalyticsEventKey.CONTENT, AnalyticsEventValue.LINK_MENU_COPY);
                DeviceUtils.copyToClipboard(url);
                ToastUtils.showResId(R.string.copied_to_clipboard);
            }

            @Override
            public void onCopyImageLink(String url) {
                analytics.logEvent(AnalyticsEventKey.CONTENT, AnalyticsEventValue.LINK_MENU_COPY_IMAGE);
                DeviceUtils.copyToClipboard(url);
                ToastUtils.showResId(R.string.copied_to_clipboard);
            }

            @Override
            public void onSaveImage(String url, ContentType type) {
                analytics.logEvent(AnalyticsEventKey.CONTENT, AnalyticsEventValue.IMAGE_MENU_SAVE);
                // The image is saved only after storage write permission has been granted.
                checkAndRequestPermissions(new PermissionListener() {
                    @Override
                    public void onGranted() {
                        ObservableUtils.saveImage(url, type).subscribe();
                    }
                }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            }
        }));
    }

    @Override
    public final int getContentHeight() {
        // The tab content is told the bar height.
        return addressBarContainer.getHeight();
    }

    final void updateLoadState() {
        if (tabsManager.currentTab != null) {
            // A trusted tab counts as loaded, so it shows refresh rather than stop.
            boolean isLoading = !tabsManager.currentTab.isPageLoaded() && !tabsManager.currentTab.isTrusted();
            // loadStateVisible is always updated, but the button itself changes only in normal
            // mode, so an edit-mode layout keeps its own button state.
            addressBarContainer.loadStateVisible = true;
            if (addressBarContainer.mode == AddressSearchViewContainer.Mode.NORMAL_MODE) {
                addressBarContainer.loadStateButton.setVisibility(View.VISIBLE);
                addressBarContainer.loadStateButton.setImageResource(isLoading ? R.drawable.ic_stop_x
                        : R.drawable.ic_refresh);
            }
        } else {
            addressBarContainer.loadStateVisible = false;
            if (addressBarContainer.mode == AddressSearchViewContainer.Mode.NORMAL_MODE) {
                addressBarContainer.loadStateButton.setVisibility(View.GONE);
            }
        }
    }

    public final void showTab(TabDataItem tab, Tab webViewTab) {
        // A page already loaded hides the progress bar; otherwise the bar starts from the web
        // view's current progress.
        if (webViewTab.isPageLoaded()) {
            addressBarContainer.setProgressVisibility(View.INVISIBLE);
        } else {
            addressBarContainer.setProgressBar(webViewTab.getWebView().getProgress());
        }
        homeView.setVisibility(View.INVISIBLE);
        // The large favicon is looked up by the item's display url, with the default icon when no
        // file exists.
        File faviconFile = FileUtils.getLargeFaviconFile(tab.urlParser.displayUrl);
        if (faviconFile.exists()) {
            imageLoader.load(faviconFile.getAbsolutePath(), addressBarContainer.favIcon);
        } else {
            addressBarContainer.setDefaultFavIcon();
        }
        updateLoadState();
        // The tab reports to this activity from now on, including tabs created while another
        // listener was set.
        webViewTab.setTabListener(this);
        // A view that already has a parent cannot be added again, so the web view is detached from
        // any previous container first.
        webViewTab.getWebView().removeFromParent();
        // The outgoing view is captured before removal for scheduleScreenshot.
        View leaving = tabContainerView.getChildAt(0);
        tabContainerView.removeAllViews();
        scheduleScreenshot(leaving);
        tabContainerView.addView(webViewTab.getWebView());
        webViewTab.onTabReady();
        // The bar text is set from the stored parsed url, which onUrlChanged may replace with a
        // title from history.
        onUrlChanged(tab.urlParser.url);
        KeyboardUtils.hideKeyboard(this);
    }

    /**
     * The tab whose web view left the screen gets a thumbnail for the tabs screen.
     */
    private void scheduleScreenshot(View leaving) {
        // Children of the tab container are web views added by showTab. A tab no longer in
        // tabsCache, or an empty container, gets no screenshot.
        Tab tab = leaving == null ? null : (Tab) tabsManager.tabsCache.get(((CustomHistoryWebView) leaving).getTabId());
        if (tab != null) {
            tab.scheduleScreenshot(tab.getUrl());
        }
    }

    @Override
    public final void updateFavicon(Bitmap bitmap) {
        addressBarContainer.setFavIcon(bitmap);
    }

    @Override
    public final void onUrlChanged(String url) {
        // Prefer the title stored in the tab's history for this url
        String titleInHistory = null;
        if (tabsManager.currentTab != null && tabsManager.currentTab.getWebView() != null) {
            CustomWebHistory history = tabsManager.currentTab.getWebView().customHistory;
            CustomWebHistoryItem item = null;
            if (!TextUtils.isEmpty(url)) {
                for (CustomWebHistoryItem historyItem : history.items) {
                    if (historyItem.url.contains(url)) {
                        item = historyItem;
                        break;
                    }
                }
            }
            if (item != null) {
                titleInHistory = item.title;
            }
        }
        // pendingText always records the latest value, so leaving edit mode can show it later.
        addressBarContainer.pendingText = !TextUtils.isEmpty(titleInHistory)? titleInHistory: url;
        // While the user is editing, the typed text is not overwritten.
        if (addressBarContainer.mode != AddressSearchViewContainer.Mode.EDIT_MODE) {
            addressBarContainer.addressSearchView.setTextWithoutFilter(addressBarContainer.pendingText);
        }
    }

    @Override
    public final void showDownloadResult(boolean result, DownloadData downloadData, Analytics analytics) {
        // Download results are anchored to the home view.
        showDownloadSnackbar(homeView, result, downloadData, analytics);
    }

    @Override
    public final void showMessage(String message,boolean withAction) {
        Snackbar snackbar = Snackbar.make(homeView, message, Snackbar.LENGTH_LONG);
        if (withAction) {
            // With withAction the snackbar gets an OK action that dismisses it.
            snackbar.setAction(android.R.string.ok, view -> snackbar.dismiss());
        }
        snackbar.show();
    }

    /**
     * The menu key opens the main menu of the address bar.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Reuses the menu button's click handler, so the same toggle applies.
            addressBarContainer.getMenuBtn().performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onClickGo(View view) {
        // Submits whatever is in the bar, the same as submitting from the keyboard.
        String text = addressBarContainer.getAddressSearchView().getText().toString();
        onAddressBarSubmit(text);
        Logger.info("User pressed the \"go\" button in Address bar edit mode", "USER_ACTION");
    }

    final void refreshTabState() {
        // The count animates even when the home view is about to come back.
        updateTabsCount(true);
        // With the last tab closed there is no tab to show: the home view comes back.
        if (tabsManager.currentTab == null) {
            resetHomeView();
            return;
        }
        showTab(tabsManager.currentItem, tabsManager.currentTab);
        tabContainerView.requestFocus();
    }

    public final void updateTabsCount(boolean animate) {
        // The count is the session's tab list size, for example 4 tabs give "4", and the text is
        // empty when there are no tabs. With animate the button grows to 1.6 times its size over
        // 100 and then shrinks back over 100.
        if (tabsManager.hasTabs()) {
            addressBarContainer.getTabsCountBtn().setText(String.valueOf(tabsManager.sessionManager.getSession().tabs.size()));
            if (animate) {
                ViewCompat.animate(addressBarContainer.getTabsCountBtn())
                        .scaleX(1.6f).scaleY(1.6f).setDuration(100)
                        .withEndAction(() -> {
                            ViewCompat.animate(addressBarContainer.getTabsCountBtn()).scaleX(1.0f).scaleY(1.0f).setDuration(100);
                        });
            }
        } else {
            addressBarContainer.getTabsCountBtn().setText("");
        }
    }
}
