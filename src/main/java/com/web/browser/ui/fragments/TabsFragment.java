package com.web.browser.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.web.browser.App;
import com.web.browser.managers.ActivityMediator;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.DialogManager;
import com.web.browser.managers.ImageLoader;
import com.web.browser.managers.Logger;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.SessionManager;
import com.web.browser.managers.TabsManager;
import com.web.browser.managers.UpdateTaskManager;
import com.web.browser.network.ApiService;
import com.web.browser.ui.activity.BaseActivity;
import com.web.browser.ui.adapters.ItemSelectedListener;
import com.web.browser.ui.adapters.TabsRecyclerAdapter;
import com.web.browser.ui.adapters.TabsSubMenuAdapter;
import com.web.browser.ui.dialogs.ConfirmDialogListener;
import com.web.browser.ui.models.BaseAdapterLabelItem;
import com.web.browser.ui.models.Session;
import com.web.browser.ui.models.TabDataItem;
import com.web.browser.ui.utils.ViewUtils;
import com.web.browser.ui.widgets.TabsListener;
import com.web.browser.ui.widgets.submenu.ListSubMenu;
import com.web.browser.ui.widgets.submenu.TabsSubMenuViewBuilder;
import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;
import com.web.browser.utils.SimpleSubscriber;

import iron.web.jalepano.browser.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Screen listing the open tabs. Every user action reports back to the calling activity through
 * setResult(RESULT_OK, intent) with one marker extra ("new_tab", "close_all", "restore_tabs",
 * "remove_tab" or "tab_id"), and most also call finish().
 */
public class TabsFragment extends BaseRecyclerListFragment implements TabsListener {
	ImageButton menuButton;
	@Inject
	ImageLoader imageLoader;
	@Inject
	TabsManager tabsManager;
	@Inject
	SessionManager sessionManager;
	@BindView(R.id.tabs_empty)
	View emptyView;
	@Inject
	Preferences preferences;
	@Inject
	UpdateTaskManager updateTaskManager;
	@Inject
	DialogManager dialogManager;
	@Inject
	Analytics analytics;
	@Inject
	ActivityMediator activityMediator;
	@Inject
	ApiService apiService;

	@BindView(R.id.tabs_add_new_tab_btn)
	FloatingActionButton newTabFloatingBtn;
    protected TabsRecyclerAdapter adapter;
    ListSubMenu<List> subMenu;


    public static TabsFragment newInstance(Bundle args) {
        TabsFragment fragment = new TabsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run here, before onCreateOptionsMenu and onActivityCreated read the
        // injected managers.
        App.getInstance().appComponent.inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_tabs, null);
        ButterKnife.bind(this, layout);
        return layout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.tabs_menu, menu);
        menuButton = (ImageButton) menu.findItem(R.id.toolbar_menu).getActionView();
        menuButton.setImageResource(R.drawable.menu_light);
        ViewUtils.setupMenuButton(menuButton);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu button toggles the popup: a second tap closes an open popup instead of
                // stacking a new one.
                if (subMenu != null && subMenu.isOpened()) {
                    subMenu.close();
                } else {
                    TabsSubMenuViewBuilder builder = new TabsSubMenuViewBuilder();
                    builder.itemClickListener = new AdapterView.OnItemClickListener() {
                        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            BaseAdapterLabelItem<TabsSubMenuAdapter.Type> item = (BaseAdapterLabelItem<TabsSubMenuAdapter.Type>) parent.getAdapter().getItem(position);
                            switch (item.value) {
                                case NEW_TAB:
                                    Intent result = new Intent();
                                    result.putExtra("new_tab", 1);
                                    // The result is set before finish() so the caller receives it.
                                    getActivity().setResult(Activity.RESULT_OK, result);
                                    getActivity().finish();
                                    analytics.logEvent(AnalyticsEventKey.TABS, AnalyticsEventValue.NEW_TAB_MENU_TABS);
                                    break;
                                case CLOSE_ALL:
                                    BaseActivity activity = (BaseActivity) getActivity();
                                    activity.showDialog(dialogManager.createCloseAllDialog(getActivity(), new ConfirmDialogListener() {
                                        @Override
                                        public void onConfirm(DialogInterface dialog, boolean dontAskAgain) {
                                            dialog.dismiss();
                                            tabsManager.closeAllTabs();
                                            onTabsChanged();
                                            Intent result = new Intent();
                                            result.putExtra("close_all", 1);
                                            getActivity().setResult(Activity.RESULT_OK, result);
                                            getActivity().finish();
                                        }
                                    }));
                                    // This event is sent when the dialog is shown, not when the
                                    // user confirms closing.
                                    analytics.logEvent(AnalyticsEventKey.TABS, AnalyticsEventValue.CLOSE_ALL);
                                    break;
                                case RESTORE_PREVIEW_SESSION:
                                    preferences.disableRestoreSessionReminder();
                                    // Captured before the restore so the snackbar can report only
                                    // the added tabs. For example, 3 tabs before and 8 after gives
                                    // "restored 5 tabs".
                                    final int oldTabsCount = sessionManager.getSession().tabs.size();
                                    Observable<Session> previousSession = sessionManager.loadLastSession()
                                            .observeOn(AndroidSchedulers.mainThread());
                                    previousSession.subscribe(new SimpleSubscriber<Session>() {
                                        @Override
                                        public void onNext(Session session) {
                                            adapter.setItems(tabsManager.getTabs());
                                            adapter.notifyDataSetChanged();
                                            tabsManager.tabsListener = TabsFragment.this;
                                            updateEmptyView();
                                            int count = (session.tabs.size() - oldTabsCount);
                                            Logger.debug("Session is merged on Tabs screen with previous tabs count:" + count, "SESSION");
                                            String message = String.format(getResources().getQuantityString(R.plurals.restored_x_tabs, count), count);
                                            Snackbar.make(newTabFloatingBtn, message, Snackbar.LENGTH_SHORT).show();
                                            Intent result = new Intent();
                                            result.putExtra("restore_tabs", 1);
                                            // Unlike the other actions, this one does not
                                            // finish(). The user stays on the merged list, and the
                                            // caller still learns that tabs changed.
                                            getActivity().setResult(Activity.RESULT_OK, result);
                                        }
                                    });
                                    break;
                                case SEND_REPORT:
                                    analytics.logEvent(AnalyticsEventKey.TABS, AnalyticsEventValue.TABS_MENU_REPORT);
                                    // A null url is passed when the current tab is empty.
                                    String url = tabsManager.isCurrentEmpty() ? null : tabsManager.currentItem.urlParser.url;
                                    ActivityMediator.openReport(getActivity(), url);
                                    break;
                                case BOOKMARKS:
                                    ActivityMediator.openBookmarks(TabsFragment.this);
                                    analytics.logEvent(AnalyticsEventKey.TABS, AnalyticsEventValue.TABS_MENU_BOOKMARKS);
                                    break;
                                case ABOUT:
                                    ((BaseActivity) getActivity()).showDialog(DialogManager.createVersionDialog(getActivity()));
                                    analytics.logEvent(AnalyticsEventKey.TABS, AnalyticsEventValue.TABS_MENU_ABOUT);
                                    analytics.logEvent(AnalyticsEventKey.MAIN_MENU, AnalyticsEventValue.ABOUT);
                                    break;
                                case SETTINGS:
                                    ActivityMediator.openSettings(TabsFragment.this);
                                    break;
                            }
                        }
                    };
                    subMenu = new ListSubMenu<>(builder);
                    // The list is rebuilt on every open, so the restore entry appears only while a
                    // previous session exists.
                    List<BaseAdapterLabelItem<TabsSubMenuAdapter.Type>> items = new ArrayList<>();
                    items.add(new BaseAdapterLabelItem<>(TabsFragment.this.getString(R.string.menu_new_tab),
                            TabsSubMenuAdapter.Type.NEW_TAB));
                    items.add(new BaseAdapterLabelItem<>(TabsFragment.this.getString(R.string.bookmarks),
                            TabsSubMenuAdapter.Type.BOOKMARKS));
                    items.add(new BaseAdapterLabelItem<>(TabsFragment.this.getString(R.string.menu_close_all_tabs),
                            TabsSubMenuAdapter.Type.CLOSE_ALL));
                    if (sessionManager.hasTabsInLastSession()) {
                        items.add(new BaseAdapterLabelItem<>(TabsFragment.this.getString(R.string.menu_restore_previous_session),
                                TabsSubMenuAdapter.Type.RESTORE_PREVIEW_SESSION));
                    }
                    items.add(new BaseAdapterLabelItem<>(TabsFragment.this.getString(R.string.menu_settings),
                            TabsSubMenuAdapter.Type.SETTINGS));
                    items.add(new BaseAdapterLabelItem<>(TabsFragment.this.getString(R.string.report_problem),
                            TabsSubMenuAdapter.Type.SEND_REPORT));
                    items.add(new BaseAdapterLabelItem<>(TabsFragment.this.getString(R.string.menu_about),
                            TabsSubMenuAdapter.Type.ABOUT));
                    subMenu.openMenu(view, items);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        //toolbar_menu is handled on menu button click
        if (item.getItemId() != R.id.toolbar_menu) {
            if (item.getItemId() == R.id.toolbar_new_tab) {
                Intent intent = new Intent();
                intent.putExtra("new_tab", 1);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                analytics.logEvent(AnalyticsEventKey.TABS, AnalyticsEventValue.NEW_TAB_PLUS);
            }
            // The new-tab item still falls through to super after finishing.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed here so the popup does not outlive the fragment's view.
        if (subMenu != null && subMenu.isOpened()) {
            subMenu.close();
        }
        // Detached so the manager stops calling back into a destroyed view.
        tabsManager.tabsListener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.tabs);

        adapter = new TabsRecyclerAdapter(imageLoader, tabsManager);
        recyclerView.setAdapter(adapter);
        // The listener is registered only when tabs exist at this point; starting with no tabs,
        // it is registered once a restored session fills the list.
        if (tabsManager.hasTabs()) {
            adapter.setItems(sortTabs(tabsManager.getTabs()));
            adapter.notifyDataSetChanged();
            tabsManager.tabsListener = this;
        }
        updateEmptyView();

        // Only left swipes remove a tab. Drag flags are 0 and onMove returns false, so rows cannot
        // be reordered.
        ItemTouchHelper removeTabItemHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int itemPosition = viewHolder.getAdapterPosition();
                // NO_POSITION appears while the holder's row is already being removed or laid out.
                // A position equal to the item count would be out of range for get().
                if (itemPosition != RecyclerView.NO_POSITION && adapter.getItems().size() != itemPosition) {
                    TabDataItem tab = adapter.getItems().get(itemPosition);
                    analytics.logEvent(AnalyticsEventKey.TABS, AnalyticsEventValue.TAB_REMOVED_SLIDE);
                    removeTab(tab);
                }
            }
        });
        removeTabItemHelper.attachToRecyclerView(recyclerView);
        adapter.setOnItemSelectedListener(new ItemSelectedListener<TabDataItem>() {
            @Override
            public void onItemSelected(View view, TabDataItem tab) {
                Intent intent = new Intent();
                // The caller switches to the tab with this id.
                intent.putExtra("tab_id", tab.id);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                Logger.info("User switched to tab with id: " + tab.id, "USER_ACTION");
            }
        });
        adapter.setOnRemoveListener(new ItemSelectedListener<TabDataItem>() {
            @Override
            public void onItemSelected(View view, TabDataItem tab) {
                analytics.logEvent(AnalyticsEventKey.TABS, AnalyticsEventValue.TAB_REMOVED_X);
                removeTab(tab);
            }
        });
        newTabFloatingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("new_tab", 1);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                analytics.logEvent(AnalyticsEventKey.TABS, AnalyticsEventValue.NEW_TAB_FLOAT);
            }
        });

        if (updateTaskManager.isUpdateRequired()) {
            dialogManager.showUpdateDialog((BaseActivity) getActivity(),
                    sessionManager.getRemoteConfig(), analytics, apiService);
        }
    }


    private void removeTab(final TabDataItem tab) {
        // The index is taken before removal so Undo can reinsert the tab at the same place.
        final int position = adapter.getItems().indexOf(tab);
        Intent intent = new Intent();
        intent.putExtra("remove_tab", 1);
        // The argument is passed through unchanged. It reads 0 if the key is missing, and
        // arguments must have been set, as newInstance does.
        intent.putExtra("tab_data_items", getArguments().getInt("tab_data_items"));
        getActivity().setResult(Activity.RESULT_OK, intent);

        Snackbar snackbar = Snackbar.make(newTabFloatingBtn, R.string.tab_removed_snackbar, Snackbar.LENGTH_LONG)
                .setAction(R.string.undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.debug("Undo delete: tab id:" + tab.id, "TAB");
                        // Undo cancels the scheduled delete first, then puts the tab back at its
                        // old index in the session's tab list and notifies the adapter at that
                        // same index. The two lists must share ordering for this row to be right.
                        tabsManager.cancelPendingDelete(tab);
                        sessionManager.getSession().tabs.add(position, tab);
                        adapter.notifyItemInserted(position);
                        layoutManager.scrollToPosition(position);
                        updateEmptyView();
                    }
                });
        snackbar.show();
        // These delays match the support library's Snackbar durations for LENGTH_LONG (2750 ms)
        // and LENGTH_SHORT (1500 ms). The delete therefore runs about when the Undo action
        // disappears. Since this snackbar is always LENGTH_LONG, the delay is 2750 ms.
        tabsManager.scheduleTabRemoval(tab, snackbar.getDuration() == Snackbar.LENGTH_LONG ? 2750 : 1500); //delay tab delete in case the user does Undo
        adapter.notifyItemRemoved(position);
        updateEmptyView();
    }

    /**
     * Requires adapter and emptyView, so it must not run before onActivityCreated has created the
     * adapter.
     */
    final void updateEmptyView() {
        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Refreshes the row whose id equals tabId. A positive payload is passed as a partial-change
     * payload so the holder can rebind only that part. 0 asks for a full rebind.
     */
    @Override
    public final void onTabUpdated(final long tabId, final int payload) {
        Observable.from(adapter.getItems())
                .filter(new Func1<TabDataItem, Boolean>() {
                    @Override
                    public Boolean call(TabDataItem item) {
                        return item.id == tabId;
                    }
                })
                .doOnNext(new Action1<TabDataItem>() {
                    @Override
                    public void call(TabDataItem item) {
                        if (payload > 0) {
                            // indexOf finds the item because it was taken from this same list.
                            adapter.notifyItemChanged(adapter.getItems().indexOf(item), payload);
                        } else {
                            adapter.notifyItemChanged(adapter.getItems().indexOf(item));
                        }
                    }
                })
                .subscribe();
    }

    /**
     * The tab's new screenshot is shown by redrawing its row in full.
     */
    @Override
    public final void onTabScreenshotSaved(long id) {
        onTabUpdated(id, 0);
    }

    @Override
    public final void onTabsChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            // The child's result intent is forwarded unchanged to this screen's caller, and this
            // screen closes with it.
            if (requestCode == 224 && intent != null) {
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else if (requestCode == 226 && intent != null && intent.hasExtra("change_tabs_order")) {
                // Reorders the list only when the returned intent carries "change_tabs_order".
                adapter.setItems(sortTabs(tabsManager.getTabs()));
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sorts tabs in descending order, by last update time or by creation time depending on preferences.
     */
    private List<TabDataItem> sortTabs(List<TabDataItem> list) {
        // The list is sorted in place and returned, so the caller's list is reordered too.
        // Comparisons use < and == rather than subtraction, so large long values cannot overflow.
        // Collections.sort is stable, so equal keys keep their prior order. For example, access
        // times 100, 300, 200 sort to 300, 200, 100.
        if (preferences.isTabsOrder()) {
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    TabDataItem left = (TabDataItem) lhs;
                    TabDataItem right = (TabDataItem) rhs;
                    return left.updateTime < right.updateTime ? 1 :
                            left.updateTime == right.updateTime ? 0 : -1;
                }
            });
        } else {
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    TabDataItem left = (TabDataItem) lhs;
                    TabDataItem right = (TabDataItem) rhs;
                    return left.createTime < right.createTime ? 1 :
                            left.createTime == right.createTime ? 0 : -1;
                }
            });
        }
        return list;
    }
}
