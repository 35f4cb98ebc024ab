/*
 * Gives refreshable submenu builders a default popup placement that follows the layout direction
 * of the view the popup hangs from.
 */
package com.web.browser.ui.widgets.submenu;

import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;

/**
 * A builder whose view can be refreshed while the popup is open.
 */
public interface SubMenuUpdatableViewBuilder<T, L> extends SubMenuViewBuilder<T, L> {
    int getHeight(View view);

    /**
     * Top right of the anchor, or top left in right-to-left layouts.
     */
    @Override
    default int getGravity(@NonNull View triggerView) {
        // getLayoutDirection exists only from API 17 (JELLY_BEAN_MR1), so older devices always get
        // the right-hand placement.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && triggerView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            return Gravity.LEFT | Gravity.TOP;
        }
        return Gravity.RIGHT | Gravity.TOP;
    }
}
