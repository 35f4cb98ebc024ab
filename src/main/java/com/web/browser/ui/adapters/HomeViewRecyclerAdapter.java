/*
 * Holds the speed-dial tiles, builds the grid layout manager for them, and tracks whether the grid
 * is in edit mode. refresh loads the tiles from the history storage and swaps them in on the main
 * thread. Binding sizes each tile image from columnWidth and hangs the click, long-press and
 * remove handlers on it. Switching the mode redraws every tile so the remove buttons appear or
 * hide. A removed tile leaves the list at once, before the remove listener hears of it.
 */
package com.web.browser.ui.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.web.browser.managers.HistoryManager;
import com.web.browser.managers.ImageLoader;
import com.web.browser.ui.models.ComplexDomainDataItem;
import com.web.browser.ui.utils.DimensUtils;

import iron.web.jalepano.browser.R;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * The speed-dial grid of the home view: one tile per stored top domain, two columns in portrait
 * and three in landscape. A long press on a tile enters the edit mode, where each tile shows a
 * button that removes it.
 */
public class HomeViewRecyclerAdapter extends BaseRecyclerViewAdapter<ComplexDomainDataItem> {

    public enum Mode {
        DEFAULT_MODE, EDIT_MODE
    }

    /**
     * Public so the owner can hand it to the RecyclerView. Its span count is fixed from the
     * orientation at construction and does not follow a later rotation.
     */
    public final GridLayoutManager layoutManager;
    /**
     * Public and writable; a changed value applies only to tiles bound afterwards.
     */
    public int columnWidth;
    public Mode mode = Mode.DEFAULT_MODE;

    private final ImageLoader imageLoader;
    private final HistoryManager historyManager;
    private ItemSelectedListener<ComplexDomainDataItem> itemClickListener;
    private Action1<ComplexDomainDataItem> itemRemoveListener;
    private Action0 modeChangeListener;

    public HomeViewRecyclerAdapter(Context context, ImageLoader imageLoader, HistoryManager historyManager) {
        this.imageLoader = imageLoader;
        this.historyManager = historyManager;
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        layoutManager = new GridLayoutManager(context, landscape ? 3 : 2);
        columnWidth = DimensUtils.getColumnWidth();
        // Starts empty, so the grid shows nothing until refresh delivers the tiles.
        items = new ArrayList<>();
    }

    public void setOnItemClickListener(ItemSelectedListener<ComplexDomainDataItem> listener) {
        itemClickListener = listener;
    }

    public void setOnItemRemoveListener(Action1<ComplexDomainDataItem> listener) {
        itemRemoveListener = listener;
    }

    public void setOnModeChangeListener(Action0 listener) {
        modeChangeListener = listener;
    }

    /**
     * Redraws the tiles with or without their remove buttons; the listener hears real changes only.
     */
    public void setMode(Mode newMode) {
        if (mode == newMode) {
            return;
        }
        mode = newMode;
        notifyDataSetChanged();
        // The mode change listener is called without a null check, so it must be set before the
        // mode first changes.
        modeChangeListener.call();
    }

    /**
     * Loads the tiles again from the storage.
     */
    public void refresh() {
        historyManager.storage.getComplexDomainData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(domains -> {
                    // The emitted list replaces items as is; later removals change that same list.
                    items = domains;
                    notifyDataSetChanged();
                });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_view_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TileViewHolder holder = (TileViewHolder) viewHolder;
        ComplexDomainDataItem item = items.get(position);
        // The image is half as tall as the column is wide; for example, a columnWidth of 300 gives
        // a height of 150.
        holder.image.getLayoutParams().height = columnWidth / 2;
        imageLoader.load(item.imageUri, holder.image);
        // An empty imageUri still goes to the loader first, and then the earth icon is set.
        if (TextUtils.isEmpty(item.imageUri)) {
            holder.image.setImageResource(R.drawable.ic_earth);
        }
        holder.title.setText(item.domain.domain);
        holder.removeButton.setVisibility(mode == Mode.EDIT_MODE ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(view -> {
            // Taps are ignored in edit mode, so tapping a tile there does not open it.
            if (mode == Mode.DEFAULT_MODE) {
                itemClickListener.onItemSelected(view, item);
            }
        });
        holder.itemView.setOnLongClickListener(view -> {
            setMode(Mode.EDIT_MODE);
            return true;
        });
        holder.removeButton.setOnClickListener(view -> {
            // The tile is looked up by the item bound here rather than by position, since earlier
            // removals shift positions. If the tile is already gone, only the listener is told.
            int index = items.indexOf(item);
            if (index != -1) {
                items.remove(index);
                notifyItemRemoved(index);
            }
            itemRemoveListener.call(item);
        });
    }

    static class TileViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final View removeButton;

        TileViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.home_view_item_image);
            title = (TextView) itemView.findViewById(R.id.home_view_item_title);
            removeButton = itemView.findViewById(R.id.home_view_item_remove);
        }
    }
}
