/*
 * Shows a list of bookmark items in the popup, handing the items to openMenu and placing the popup
 * with the builder's gravity.
 */
package com.web.browser.ui.widgets.submenu;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import com.web.browser.ui.adapters.BookmarkSubMenuAdapter;
import com.web.browser.ui.models.BaseAdapterLabelItem;

import iron.web.jalepano.browser.R;

import java.util.List;

public class BookmarkSubMenu extends ListSubMenu<List<BaseAdapterLabelItem<BookmarkSubMenuAdapter.Type>>> {

    public BookmarkSubMenu(SubMenuViewBuilder<List<BaseAdapterLabelItem<BookmarkSubMenuAdapter.Type>>, AdapterView.OnItemClickListener> builder) {
        super(builder);
    }

    public final void show(View anchor, List<BaseAdapterLabelItem<BookmarkSubMenuAdapter.Type>> items) {
        super.openMenu(anchor, items);
    }

    @Override
    protected final void showAtAnchor(View anchor) {
        // The four-argument showAsDropDown that takes a gravity exists only from API 19, so older
        // devices use the inherited placement.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int offsetX = anchor.getResources().getDimensionPixelSize(R.dimen.tabs_submenu_right_padding_x);
            // Offsets are raw pixels; a negative y moves the popup up by 100 pixels from the
            // anchor's bottom edge.
            int offsetY = -100;
            popupWindow.showAsDropDown(anchor, offsetX, offsetY, builder.getGravity(anchor));
        } else {
            super.showAtAnchor(anchor);
        }
    }
}
