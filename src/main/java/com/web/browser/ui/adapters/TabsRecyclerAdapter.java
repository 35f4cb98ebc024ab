/*
 * Shows the open tabs from a list of TabDataItem, and passes row taps and close taps to two
 * listeners set by the owner. The handlers are attached once per holder and find the tab by the
 * holder's current position. Binding fills the title and address, tints the row of the tab that
 * the TabsManager holds as current, and loads the stored screenshot or a placeholder.
 */
package com.web.browser.ui.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.web.browser.managers.ImageLoader;
import com.web.browser.managers.TabsManager;
import com.web.browser.ui.models.TabDataItem;
import com.web.browser.utils.FileUtils;

import iron.web.jalepano.browser.R;

/**
 * Rows of the tabs screen: the tab's screenshot, title and address, and a close button. The tab
 * on screen in the browser is highlighted.
 */
public class TabsRecyclerAdapter extends BaseRecyclerViewAdapter<TabDataItem> {

    private final ImageLoader imageLoader;
    private final TabsManager tabsManager;
    private ItemSelectedListener<TabDataItem> onItemSelectedListener;
    private ItemSelectedListener<TabDataItem> onRemoveListener;

    /**
     * Both listeners must be set before a row or close button can be tapped; the handlers call
     * them without a null check.
     */
    public TabsRecyclerAdapter(ImageLoader imageLoader, TabsManager tabsManager) {
        this.imageLoader = imageLoader;
        this.tabsManager = tabsManager;
    }

    public final void setOnItemSelectedListener(ItemSelectedListener<TabDataItem> listener) {
        this.onItemSelectedListener = listener;
    }

    public final void setOnRemoveListener(ItemSelectedListener<TabDataItem> listener) {
        this.onRemoveListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_list_item, parent, false);
        TabViewHolder holder = new TabViewHolder(view);
        // The item is looked up at click time, since rows move when tabs are closed or restored.
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            // NO_POSITION means the row is being removed, or is not yet laid out after a change,
            // and the tap is dropped.
            if (position != RecyclerView.NO_POSITION) {
                onItemSelectedListener.onItemSelected(v, items.get(position));
            }
        });
        holder.close.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onRemoveListener.onItemSelected(v, items.get(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TabViewHolder holder = (TabViewHolder) viewHolder;
        TabDataItem tab = items.get(position);
        holder.title.setText(tab.title);
        holder.url.setText(tab.urlParser.url);
        // The current tab is found with equals against tabsManager.currentItem at bind time. After
        // the current tab changes, rows keep their old highlight until they are bound again.
        holder.itemView.setBackgroundColor(tab.equals(tabsManager.currentItem) ? 0x1F2196F3 : Color.TRANSPARENT);

        // The screenshot file depends on the tab's id and address; with no such file, the
        // placeholder is shown.
        showImage(imageLoader, FileUtils.getTabScreenshotFile(tab.id, tab.urlParser.url), holder.thumbnail);
    }

    /**
     * Caches the four child views of a row so binding needs no lookups.
     */
    static class TabViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;
        final TextView url;
        final View close;

        TabViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.tab_item_thumbnail);
            title = (TextView) itemView.findViewById(R.id.tab_item_title);
            url = (TextView) itemView.findViewById(R.id.tab_item_url);
            close = itemView.findViewById(R.id.tab_item_close);
        }
    }
}
