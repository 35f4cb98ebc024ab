/*
 * Builds the bookmark submenu content: an inflated list wired to a BookmarkSubMenuAdapter over the
 * given items. It also supplies the popup's width and its gravity against the anchor, which
 * mirrors for right-to-left layouts.
 */
package com.web.browser.ui.widgets.submenu;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.web.browser.App;
import com.web.browser.ui.adapters.BookmarkSubMenuAdapter;
import com.web.browser.ui.models.BaseAdapterLabelItem;

import iron.web.jalepano.browser.R;

import java.util.List;

public class BookmarkSubMenuViewBuilder implements SubMenuViewBuilder<List<BaseAdapterLabelItem<BookmarkSubMenuAdapter.Type>>, AdapterView.OnItemClickListener> {

    /**
     * Null until a caller assigns it; getItemClickListener returns it as is.
     */
    public AdapterView.OnItemClickListener onItemClickListener;

    /**
     * The listener attached to the list is the one passed in, not the public field. The field is
     * only what getItemClickListener returns.
     */
    @Override
    public final View createView(final List<BaseAdapterLabelItem<BookmarkSubMenuAdapter.Type>> items, final
    AdapterView.OnItemClickListener dismissAwareClickListener) {
        // The inflater comes from the application context, so view.getContext(), and with it the
        // adapter, uses that context rather than an activity's.
        LayoutInflater inflater = (LayoutInflater) App.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout attributes on the layout's root element are not applied.
        View view = inflater.inflate(R.layout.menu_list, null);
        ListView list = (ListView) view.findViewById(R.id.submenu_list);
        list.setOnItemClickListener(dismissAwareClickListener);
        list.setAdapter(new BookmarkSubMenuAdapter(view.getContext(), items));
        return view;
    }

    @Override
    public final int getWidth() {
        return App.getInstance().getResources().getDimensionPixelSize(R.dimen.submenu_width);
    }

    @Override
    public final int getGravity(final View anchorView) {
        int outGravity = Gravity.TOP;
        // getLayoutDirection exists from API 17. For example, an RTL anchor there yields TOP|LEFT,
        // while any anchor before API 17 gets TOP|RIGHT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            outGravity |= (anchorView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? Gravity.LEFT : Gravity.RIGHT);
        } else {
            outGravity |= Gravity.RIGHT;
        }
        return outGravity;
    }

    @Override
    public final AdapterView.OnItemClickListener getItemClickListener() {
        return onItemClickListener;
    }
}
