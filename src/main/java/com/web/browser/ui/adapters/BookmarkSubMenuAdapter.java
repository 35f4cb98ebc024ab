/*
 * Label adapter for a bookmark row's menu. Each entry is tagged with a Type that tells the caller
 * which action was picked, and every row is drawn from the submenu_item layout.
 */
package com.web.browser.ui.adapters;

import android.content.Context;

import com.web.browser.ui.models.BaseAdapterLabelItem;

import iron.web.jalepano.browser.R;

import java.util.List;

/**
 * Entries of a bookmark's row menu.
 */
public class BookmarkSubMenuAdapter extends BaseLabelArrayAdapter<BookmarkSubMenuAdapter.Type> {

    public enum Type {
        OPEN_IN_NEW_TAB, DELETE, COPY
    }

    public BookmarkSubMenuAdapter(Context context, List<BaseAdapterLabelItem<Type>> items) {
        super(context, R.layout.submenu_item, items);
    }
}
