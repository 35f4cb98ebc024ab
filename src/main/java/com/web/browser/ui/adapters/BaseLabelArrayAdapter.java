/*
 * An ArrayAdapter over label items that also hands back its list through getItems.
 */
package com.web.browser.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ArrayAdapter;

import com.web.browser.ui.models.BaseAdapterLabelItem;

import java.util.List;

/**
 * Shows the labels of its items, in a layout whose root is a TextView.
 */
public class BaseLabelArrayAdapter<T> extends ArrayAdapter<BaseAdapterLabelItem<T>> {

    private final List<BaseAdapterLabelItem<T>> items;

    public BaseLabelArrayAdapter(@NonNull Context context, int resource, @NonNull List<BaseAdapterLabelItem<T>> items) {
        super(context, resource, items);
        // The same list object given to super is kept, so getItems returns the list the adapter
        // works on rather than a copy.
        this.items = items;
    }

    public final List<BaseAdapterLabelItem<T>> getItems() {
        return items;
    }
}
