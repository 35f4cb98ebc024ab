/*
 * Appends one blank footer row after the data items; subclasses supply the content holders and
 * binding, and each position is routed to them or to the footer by view type 0 or 1.
 */
package com.web.browser.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecyclerViewSpaceAdapter<D, T extends BaseRecyclerViewSpaceAdapter.FooterViewHolder> extends BaseRecyclerViewAdapter<D> {

    /**
     * Height in pixels, passed unchanged to the footer's layout params.
     */
    private int footerHeight = 240;

    protected abstract void bindItem(T holder, int position);

    protected abstract void bindItemWithPayloads(T holder, List<Object> payloads);

    public abstract T createContentViewHolder(ViewGroup parent);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        T holder = (T) viewHolder;
        // The footer position is skipped because its view holds no data.
        if (getItemViewType(position) == 0) {
            bindItem(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        T holder = (T) viewHolder;
        // Payload binding applies only to content rows with a non-empty payload list; all other
        // cases go to the superclass.
        if (getItemViewType(position) == 0 && null != payloads && !payloads.isEmpty()) {
            bindItemWithPayloads(holder, payloads);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        T holder;
        if (viewType == 0) {
            holder = createContentViewHolder(parent);
        } else {
            View view = new View(parent.getContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight);
            view.setLayoutParams(lp);
            holder = (T) new FooterViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 items the positions are 0 to 3, and position 3 equals items.size(), so
        // it is the footer (type 1).
        return (position == items.size()) ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, but a null list gives no rows at all, footer included.
        return (null == items) ? 0 : items.size() + 1;
    }


    protected class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
