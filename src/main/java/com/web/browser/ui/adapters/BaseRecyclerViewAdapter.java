/*
 * Base for the RecyclerView adapters. It holds the item list shared with subclasses, and a helper
 * that shows a stored picture or a placeholder.
 */
package com.web.browser.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.web.browser.managers.ImageLoader;

import iron.web.jalepano.browser.R;

import java.io.File;
import java.util.List;

/**
 * RecyclerView adapter over a list of items. The list is kept as given, not copied, so changes
 * made to it by its owner show after a notify call.
 */
public abstract class BaseRecyclerViewAdapter<D> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<D> items;

    public List<D> getItems() {
        return items;
    }

    public void setItems(List<D> items) {
        // No notify call is made here; the caller must notify after replacing the list.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as zero rows.
        return (null == items) ? 0 : items.size();
    }

    /**
     * Shows the picture kept in the file, or the placeholder while there is none.
     */
    protected static void showImage(ImageLoader imageLoader, File file, ImageView view) {
        // The file itself must not be null; only its existence is checked.
        if (file.exists()) {
            imageLoader.load(file.getAbsolutePath(), view);
        } else {
            view.setImageResource(R.drawable.tab_thumbnail_placeholder);
        }
    }
}
