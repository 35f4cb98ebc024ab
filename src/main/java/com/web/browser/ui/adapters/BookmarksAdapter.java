/*
 * Shows a list of Bookmark items. Clicks on a row, long presses, and taps on its menu button go to
 * three listeners set by the owner. The listeners are attached once, when a holder is made, and
 * look up the bookmark by the holder's position at the moment of the tap. Binding only fills the
 * texts and the icon.
 */
package com.web.browser.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.web.browser.managers.ImageLoader;
import com.web.browser.ui.models.Bookmark;
import com.web.browser.utils.FileUtils;

import iron.web.jalepano.browser.R;

import rx.functions.Action1;
import rx.functions.Action2;

/**
 * Rows of the bookmarks screen: icon, name, address and a menu button.
 */
public class BookmarksAdapter extends BaseRecyclerViewAdapter<Bookmark> {

    private final ImageLoader imageLoader;
    private Action1<Bookmark> onBookmarkClickListener;
    private Action1<Bookmark> onBookmarkLongClickListener;
    private Action2<View, Bookmark> onMenuClickListener;

    /**
     * All three listeners must be set before rows can be tapped; each handler calls its listener
     * without a null check.
     */
    public BookmarksAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public final void setOnBookmarkClickListener(Action1<Bookmark> listener) {
        this.onBookmarkClickListener = listener;
    }

    public final void setOnBookmarkLongClickListener(Action1<Bookmark> listener) {
        this.onBookmarkLongClickListener = listener;
    }

    /**
     * Called with the menu button, the anchor of the row's menu.
     */
    public final void setOnMenuClickListener(Action2<View, Bookmark> listener) {
        this.onMenuClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching; RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_list_item, parent, false);
        BookmarkViewHolder holder = new BookmarkViewHolder(view);
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            // NO_POSITION comes while a row is being removed, or after the data changed and no new
            // layout has happened yet; the tap is then ignored.
            if (position != RecyclerView.NO_POSITION) {
                onBookmarkClickListener.call(items.get(position));
            }
        });
        view.setOnLongClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onBookmarkLongClickListener.call(items.get(position));
                return true;
            }
            // Returning false leaves the long press unconsumed when no bookmark stands behind the
            // row.
            return false;
        });
        holder.menu.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onMenuClickListener.call(v, items.get(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BookmarkViewHolder holder = (BookmarkViewHolder) viewHolder;
        // RecyclerView asks only for positions below getItemCount, so items holds this position
        // here.
        Bookmark bookmark = items.get(position);
        holder.name.setText(bookmark.name);
        holder.url.setText(bookmark.url);
        // Icons are kept as files per host once a page of it was shown.
        showImage(imageLoader, FileUtils.getLargeFaviconFile(bookmark.url), holder.icon);
    }

    /**
     * Keeps the four child views found once per inflated row, so binding does no lookups.
     */
    static class BookmarkViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView url;
        final View menu;

        BookmarkViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.bookmark_item_icon);
            name = (TextView) itemView.findViewById(R.id.bookmark_item_name);
            url = (TextView) itemView.findViewById(R.id.bookmark_item_url);
            menu = itemView.findViewById(R.id.bookmark_item_menu);
        }
    }
}
