/*
 * A single static helper that restyles a toolbar image button using a theme attribute and a string
 * resource.
 */
package com.web.browser.ui.utils;

import android.content.res.TypedArray;
import android.widget.ImageButton;

import iron.web.jalepano.browser.R;

/**
 * View helpers.
 */
public class ViewUtils {

    /**
     * Makes an image button in a toolbar look and read like the toolbar's own buttons: the
     * borderless touch feedback of the theme and a "Menu" description.
     */
    public static void setupMenuButton(ImageButton button) {
        // Reads the attribute from the button's own context theme; index 0 is the only attribute
        // asked for. recycle must come after getDrawable, since the TypedArray may not be used
        // once recycled.
        TypedArray attributes = button.getContext().obtainStyledAttributes(
                new int[]{android.R.attr.selectableItemBackgroundBorderless});
        button.setBackground(attributes.getDrawable(0));
        attributes.recycle();
        button.setContentDescription(button.getContext().getString(R.string.menu));
    }
}
