/*
 * Builds the tabs submenu content by inflating a list layout and filling its ListView with the
 * given list through TabsSubMenuAdapter. It also reports a fixed width and a corner gravity that
 * follows the layout direction. ListSubMenu passes in a listener that dismisses the popup and then
 * forwards the click to itemClickListener.
 */
package com.web.browser.ui.widgets.submenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.web.browser.App;
import com.web.browser.ui.adapters.TabsSubMenuAdapter;

import iron.web.jalepano.browser.R;

import java.util.List;

public class TabsSubMenuViewBuilder implements SubMenuViewBuilder<List, AdapterView.OnItemClickListener> {

    /**
     * Public and nullable. It is read when an item is clicked, so it can be set any time before a
     * tap; when it is null, a click only dismisses the popup.
     */
    public AdapterView.OnItemClickListener itemClickListener;

    @NonNull
    @Override
    public final View createView(@NonNull List list, @NonNull AdapterView.OnItemClickListener dismissAwareClickListener) {

        // The inflater comes from the application context, so the inflated view, and the adapter
        // that takes v.getContext(), use that context rather than the trigger view's.
        LayoutInflater inflater = (LayoutInflater) App.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // create view, setup click listener and adapter
        View v = inflater.inflate(R.layout.menu_list, null);
        ListView listView = (ListView) v.findViewById(R.id.submenu_list);
        listView.setOnItemClickListener(dismissAwareClickListener);
        listView.setAdapter(new TabsSubMenuAdapter(v.getContext(), list));

        return v;
    }

    @Nullable
    @Override
    public final AdapterView.OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    @Override
    public final int getWidth() {
        return App.getInstance().getResources().getDimensionPixelSize(R.dimen.submenu_width);
    }

    /**
     * RTL-aware gravity detection for submenu popup window.
     */
    @SuppressLint("InlinedApi")
    @Override
    public final int getGravity(@NonNull View triggerView) {
        int gravity = Gravity.RIGHT | Gravity.TOP;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            boolean rtl = triggerView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            // Below API 17 the default right-top gravity is kept; from API 17 on, an RTL trigger
            // view flips it to left-top.
            gravity = rtl ? Gravity.LEFT | Gravity.TOP : Gravity.RIGHT | Gravity.TOP;
        }

        return gravity;
    }
}
