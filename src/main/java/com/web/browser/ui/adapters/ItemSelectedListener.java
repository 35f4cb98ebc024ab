/*
 * One callback shared by several adapters for taps on an item.
 */
package com.web.browser.ui.adapters;

import android.view.View;

/**
 * Called with the view that was tapped and the item it shows.
 */
public interface ItemSelectedListener<T> {
    void onItemSelected(View view, T item);
}
