package com.web.browser.ui.adapters;

import android.support.v7.widget.RecyclerView;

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
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return (null == items) ? 0 : items.size();
    }
}
