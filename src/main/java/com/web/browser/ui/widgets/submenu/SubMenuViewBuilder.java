package com.web.browser.ui.widgets.submenu;

import android.view.View;

/**
 * Builds the content of a submenu popup from its data T, with clicks reported to L.
 */
public interface SubMenuViewBuilder<T, L> extends SubMenuBuilder {
    /**
     * @param clickListener the listener the submenu wraps around getItemClickListener(); the view
     *                      must report its clicks to it so the popup is dismissed first
     */
    View createView(T data, L clickListener);

    /**
     * The listener of the caller, may be null.
     */
    L getItemClickListener();

    /**
     * Popup width in pixels.
     */
    int getWidth();
}
