/*
 * Adds an ad-blocker entry to the home submenu and handles taps on it. subscribeItems inserts a
 * checkable AD_BLOCKER item while a web page, not the home page, is shown. On a tap,
 * handleMenuItem offers to download the blocking data, forces blocking on while a download runs,
 * flips a per-site rule, or toggles blocking globally, as the state and the stored preference
 * choose. The update-task manager is cast to UpdateTaskManagerWithAdBlock, so the injected
 * instance must be of that type or a ClassCastException follows.
 */
package com.web.browser.ui.widgets.submenu;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.web.browser.App;
import com.web.browser.managers.AdBlocker;
import com.web.browser.managers.DialogManagerWithAdBlock;
import com.web.browser.managers.UpdateTaskManagerWithAdBlock;
import com.web.browser.ui.activity.HomeActivity;
import com.web.browser.ui.adapters.HomeSubMenuAdapter;
import com.web.browser.ui.dialogs.DialogButtonListener;
import com.web.browser.ui.models.BaseAdapterLabelItem;
import com.web.browser.ui.models.CheckAdapterLabelItem;
import com.web.browser.ui.utils.ToastUtils;
import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;
import com.web.browser.utils.UrlUtils;

import iron.web.jalepano.browser.R;

import javax.inject.Inject;

import rx.Observable;

public class HomeSubMenuAdBlockerFactoryImpl extends HomeSubMenuFactoryImpl {

    @Inject
    protected AdBlocker adBlocker;

    public HomeSubMenuAdBlockerFactoryImpl() {
        // Injection runs here, after the superclass constructor has finished.
        App.getInstance().appComponent.inject(this);
    }

    @Override
    public final void subscribeItems() {
        super.buildItemsObservable()
            .flatMap(items -> {
                // The entry is checked when the current page's original URL would be blocked or
                // when blocking was forced on during a download; without a current tab, or on the
                // home page, no entry is added.
                if (tabsManager.currentTab != null && !tabsManager.isHomePageShown()) {
                    items.add(new CheckAdapterLabelItem(App.getInstance().getString(R.string.adblock),
                            HomeSubMenuAdapter.Type.AD_BLOCKER,
                            adBlocker.shouldBlockUrl(tabsManager.currentTab.getWebView().getOriginalUrl())
                                    || ((UpdateTaskManagerWithAdBlock) updateTaskManager).adBlockForcedOn));
                }
                return Observable.just(items);
            })
            .subscribe(items -> {
                // Default items are added only after the ad-block entry.
                addDefaultItems(items);
                // itemsCallback may be unset, and then the items are dropped.
                if (itemsCallback != null) {
                    itemsCallback.call(items);
                }
            });
    }

    @Override
    public final void handleMenuItem(HomeActivity activity, BaseAdapterLabelItem<HomeSubMenuAdapter.Type> menuItem) {
        super.handleMenuItem(activity, menuItem);
        switch (menuItem.value) {
            case AD_BLOCKER: {
                if (!adBlocker.hasDataSource()) {
                    UpdateTaskManagerWithAdBlock taskManager = (UpdateTaskManagerWithAdBlock) updateTaskManager;
                    // A download counts as running only when the subscription exists, is still
                    // subscribed and the downloading flag is set; if any one of these fails, the
                    // download dialog is offered instead.
                    boolean isDownloading = taskManager.adBlockSubscription != null
                            && !taskManager.adBlockSubscription.isUnsubscribed()
                            && taskManager.adBlockDownloading;
                    if (!isDownloading) {
                        activity.showDialog(DialogManagerWithAdBlock.createDownloadAdBlockDataDialog(activity));
                    } else {
                        // The database is still loading: turn the blocker on once it arrives
                        analytics.logEvent(AnalyticsEventKey.ADBLOCK, AnalyticsEventValue.ADBLOCK_FORCE_ON);
                        ToastUtils.showResId(R.string.database_is_being_downloaded);
                        // Both flags are set: the requested one, and the forced-on one that makes
                        // subscribeItems show the entry checked.
                        taskManager.adBlockForceRequested = true;
                        taskManager.adBlockForcedOn = true;
                    }
                } else {
                    if (tabsManager.currentTab != null) {
                        String host = UrlUtils.getHost(tabsManager.currentTab.getWebView().getOriginalUrl());
                        if (host != null) {
                            // A host already on either list has its rule flipped directly, without
                            // consulting the stored preference; a null host does nothing.
                            if (adBlocker.isWhiteListed(host) || adBlocker.isBlackListed(host)) {
                                adBlocker.toggleDomain(host);
                                tabsManager.currentTab.reload();
                            } else {
                                // The stored option selects the action: ask with a dialog
                                // (positive toggles globally, negative toggles this host), change
                                // for all sites, or change for the current site; any other value
                                // does nothing.
                                String option = preferences.getAdblockFromBottom();
                                if (TextUtils.equals(option, activity.getString(R.string.adblock_from_bottom_ask_always_value))) {
                                    activity.showDialog(DialogManagerWithAdBlock.createAdBlockerConfigDialog(activity, new DialogButtonListener() {
                                        @Override
                                        public final void onPositive(DialogInterface dialog) {
                                            toggleAdBlock();
                                        }

                                        @Override
                                        public final void onNegative(DialogInterface dialog) {
                                            disableForSite(host);
                                        }
                                    }));
                                } else if (TextUtils.equals(option, activity.getString(R.string.adblock_from_bottom_change_for_all_sites_value))) {
                                    toggleAdBlock();
                                } else if (TextUtils.equals(option, activity.getString(R.string.adblock_from_bottom_change_for_current_site_value))) {
                                    disableForSite(host);
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Clearing private data also clears the blocker's data, once the user has confirmed it.
     */
    @Override
    protected void onPrivateDataCleared() {
        adBlocker.clearDomainRules();
    }

    private void toggleAdBlock() {
        // Each step reads isEnabled before setEnabled changes it, so the event, the preference and
        // the new state agree. For example, with blocking enabled it logs ADBLOCK_MENU_OFF, stores
        // false, then disables. Calling setEnabled first would store the old value.
        analytics.logEvent(AnalyticsEventKey.ADBLOCK, adBlocker.isEnabled() ? AnalyticsEventValue.ADBLOCK_MENU_OFF : AnalyticsEventValue.ADBLOCK_MENU_ON);
        preferences.setAdblockEnabled(!adBlocker.isEnabled());
        adBlocker.setEnabled(!adBlocker.isEnabled());
        if (tabsManager.currentTab != null) {
            tabsManager.currentTab.reload();
        }
    }

    private void disableForSite(final String host) {
        // Flips the host's rule whichever way it stands, and only when a tab is current at the
        // moment of the call, which for the dialog is when the user answers.
        if (tabsManager.currentTab != null) {
            adBlocker.toggleDomain(host);
            tabsManager.currentTab.reload();
        }
    }
}
