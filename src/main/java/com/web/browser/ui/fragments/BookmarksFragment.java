/*
 * Lists the saved bookmarks and lets the user open, edit, copy or delete them. Dependencies are
 * injected in onCreate and the views are bound in onCreateView. onActivityCreated sets up the
 * adapter and its tap, long-press and menu listeners, then loads the bookmarks from DBStorage on
 * the main thread. Opening a bookmark hands its URL back to the calling activity as a result and
 * closes the screen. Deleting removes the row at once, but the stored bookmark is deleted only
 * when the undo snackbar goes away without its action.
 */
package com.web.browser.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.web.browser.App;
import com.web.browser.db.DBStorage;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.DialogManager;
import com.web.browser.managers.ImageLoader;
import com.web.browser.managers.Logger;
import com.web.browser.ui.activity.BaseActivity;
import com.web.browser.ui.adapters.BookmarkSubMenuAdapter;
import com.web.browser.ui.adapters.BookmarksAdapter;
import com.web.browser.ui.models.BaseAdapterLabelItem;
import com.web.browser.ui.models.Bookmark;
import com.web.browser.ui.utils.ToastUtils;
import com.web.browser.ui.widgets.submenu.BookmarkSubMenu;
import com.web.browser.ui.widgets.submenu.BookmarkSubMenuViewBuilder;
import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;
import com.web.browser.utils.DeviceUtils;

import iron.web.jalepano.browser.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

public class BookmarksFragment extends BaseFragment  {

    @Inject
    protected DBStorage dbStorage;
    @Inject
    protected DialogManager dialogManager;
    @Inject
    protected Analytics analytics;
    @Inject
    protected ImageLoader imageLoader;
    @BindView(R.id.bookmark_list) RecyclerView bookmarksView;
    @BindView(R.id.tabs_empty) View emptyView;

    BookmarksAdapter bookmarksAdapter;

    public static BookmarksFragment newInstance() {
        return new BookmarksFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens here, before onActivityCreated uses dbStorage, analytics and
        // imageLoader.
        App.getInstance().appComponent.inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_bookmarks, null);
        ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.bookmarks);

        bookmarksAdapter = new BookmarksAdapter(imageLoader);
        bookmarksView.setLayoutManager(new LinearLayoutManager(bookmarksView.getContext()));
        bookmarksView.setHasFixedSize(true);
        bookmarksView.setAdapter(bookmarksAdapter);

        // A long press opens the edit dialog. After an edit, the row is refreshed only if indexOf
        // still finds the bookmark in the adapter's list.
        bookmarksAdapter.setOnBookmarkLongClickListener(bookmark -> {
            analytics.logEvent(AnalyticsEventKey.BOOKMARKS, AnalyticsEventValue.BOOK_LONG_PRESS);
            ((BaseActivity) getActivity()).showDialog(DialogManager.createBookmarkDialog(getActivity(), bookmark, dbStorage,
                    new DialogManager.OnBookmarkEditedListener() {
                        @Override
                        public void onBookmarkEdited() {
                            int position = bookmarksAdapter.getItems().indexOf(bookmark);
                            if (position != -1) {
                                bookmarksAdapter.notifyItemChanged(position);
                            }
                        }
                    }));
        });
        // The menu offers three actions in the order open in new tab, delete, copy. Each item's
        // value is a BookmarkSubMenuAdapter.Type and the click listener switches on that value, so
        // the label order does not affect which action runs.
        bookmarksAdapter.setOnMenuClickListener((view, bookmark) -> {
            BookmarkSubMenuViewBuilder builder = new BookmarkSubMenuViewBuilder();
            builder.onItemClickListener = (parent, itemView, position, id) -> {
                BaseAdapterLabelItem item = (BaseAdapterLabelItem) parent.getAdapter().getItem(position);
                switch ((BookmarkSubMenuAdapter.Type) item.value) {
                    case DELETE:
                        deleteBookmark(bookmark);
                        break;
                    case OPEN_IN_NEW_TAB:
                        openBookmark(bookmark);
                        break;
                    case COPY:
                        copyBookmarkUrl(bookmark);
                        break;
                    default:
                        break;
                }
            };
            BookmarkSubMenu menu = new BookmarkSubMenu(builder);
            List items = new ArrayList<>();
            items.add(new BaseAdapterLabelItem(getString(R.string.long_click_open_link_in_new_tab),
                    BookmarkSubMenuAdapter.Type.OPEN_IN_NEW_TAB));
            items.add(new BaseAdapterLabelItem(getString(R.string.delete), BookmarkSubMenuAdapter.Type.DELETE));
            items.add(new BaseAdapterLabelItem(getString(R.string.long_click_copy_link),
                    BookmarkSubMenuAdapter.Type.COPY));
            menu.show(view, items);
        });
        // A plain tap opens the bookmark, the same as the menu's open action.
        bookmarksAdapter.setOnBookmarkClickListener(this::openBookmark);

        // Null lists are dropped. An empty list shows the empty view, and a non-empty one hides it
        // and replaces the adapter's items.
        dbStorage.getBookmarks()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(bookmarks -> bookmarks != null)
                .subscribe(bookmarks -> {
                    if (!bookmarks.isEmpty()) {
                        emptyView.setVisibility(View.GONE);
                        bookmarksAdapter.setItems(bookmarks);
                        bookmarksAdapter.notifyDataSetChanged();
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * The URL is returned to the calling activity under the extra new_tab_from_bookmark with
     * RESULT_OK, and the screen closes. The BOOK_MENU_OPEN event is logged for both a tap and the
     * menu action.
     */
    final void openBookmark(Bookmark bookmark) {
        Intent intent = new Intent();
        intent.putExtra("new_tab_from_bookmark", bookmark.url);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();

        analytics.logEvent(AnalyticsEventKey.BOOKMARKS, AnalyticsEventValue.BOOK_MENU_OPEN);
    }

    /**
     * Nothing happens when the bookmark is no longer in the adapter's list.
     */
    final void deleteBookmark(Bookmark bookmark) {
        int bookmarkPos = bookmarksAdapter.getItems().indexOf(bookmark);
        if (bookmarkPos != -1) {
            analytics.logEvent(AnalyticsEventKey.BOOKMARKS, AnalyticsEventValue.BOOK_MENU_DELETE);
            // The row leaves the list at once, but storage is untouched until the snackbar is
            // dismissed.
            bookmarksAdapter.getItems().remove(bookmarkPos);
            bookmarksAdapter.notifyItemRemoved(bookmarkPos);

            Snackbar.make(bookmarksView, getString(R.string.bookmark_deleted), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.undo), v -> {
                        analytics.logEvent(AnalyticsEventKey.BOOKMARKS, AnalyticsEventValue.BOOK_RESTORE);
                        // Undo puts the bookmark back at its old index; for example, a bookmark
                        // removed from position 2 returns to position 2.
                        bookmarksAdapter.getItems().add(bookmarkPos, bookmark);
                        bookmarksAdapter.notifyItemInserted(bookmarkPos);
                    })
                    .setCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            // The bookmark is removed from storage only if the deletion was not undone
                            if (event != DISMISS_EVENT_ACTION) {
                                // The debug line is written only when storage reports at least one
                                // deleted row.
                                dbStorage.deleteBookmark(bookmark)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .filter(deletedCount -> deletedCount > 0)
                                        .subscribe(deletedCount -> Logger.debug("Bookmark is deleted name:" + bookmark.name, "LIFECYCLE"));
                            }
                        }
                    }).show();
        }
    }

    final void copyBookmarkUrl(Bookmark bookmark) {
        // Copies the URL, confirms with a toast and logs the copy event; the list is not changed.
        DeviceUtils.copyToClipboard(bookmark.url);
        ToastUtils.showResId(R.string.copied_to_clipboard);
        analytics.logEvent(AnalyticsEventKey.BOOKMARKS, AnalyticsEventValue.BOOK_MENU_COPY);
    }

}
