/*
 * Inflates the menu's list view and feeds it a HomeSubMenuAdapter carrying the navigation-row
 * listeners. The listener fields are set from outside and copied into the adapter only inside
 * createView, so they must be assigned before the view is created. The adapter is kept afterwards
 * so refreshAdapter can make the list redraw after an item's state changes.
 */
package com.web.browser.ui.widgets.submenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.web.browser.App;
import com.web.browser.ui.adapters.HomeSubMenuAdapter;
import com.web.browser.ui.adapters.ItemSelectedListener;
import com.web.browser.ui.models.BaseAdapterLabelItem;
import com.web.browser.ui.models.NavigationAdapterItem;

import iron.web.jalepano.browser.R;

import java.util.List;

/**
 * Submenu view builder that creates menu items.
 */
public class HomeSubMenuViewBuilder implements SubMenuUpdatableViewBuilder<List<BaseAdapterLabelItem<HomeSubMenuAdapter.Type>>, AdapterView.OnItemClickListener> {

    /**
     * Null until createView runs; refreshAdapter does nothing while it is null.
     */
    private HomeSubMenuAdapter adapter;
    // listeners are assigned from outside of this class and passed to the adapter

    View.OnClickListener backListener;
    View.OnClickListener forwardListener;
    View.OnClickListener refreshListener;
    ItemSelectedListener<NavigationAdapterItem> navigationItemListener;
    AdapterView.OnItemClickListener itemClickListener;

    /**
     * The row click listener comes from the parameter, while the four navigation listeners are
     * read from the fields at this moment; reassigning those fields later does not reach an
     * adapter that already exists.
     */
    @Override
    public final View createView(List<BaseAdapterLabelItem<HomeSubMenuAdapter.Type>> items, AdapterView.OnItemClickListener clickListener) {
        // inflate menu list
        final LayoutInflater inflater = (LayoutInflater) App.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the layout's root layout_ attributes are not applied.
        View view = inflater.inflate(R.layout.menu_list, null);
        // get menu items
        ListView listView = (ListView) view.findViewById(R.id.submenu_list);
        // set on click listener
        listView.setOnItemClickListener(clickListener);
        // build submenu list view
        adapter = new HomeSubMenuAdapter(view.getContext(), items);
        adapter.backListener = backListener;
        adapter.forwardListener = forwardListener;
        adapter.refreshListener = refreshListener;
        adapter.navigationItemListener = navigationItemListener;
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public final AdapterView.OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    @Override
    public final int getWidth() {
        return App.getInstance().getResources().getDimensionPixelSize(R.dimen.submenu_width);
    }

    @Override
    public final int getHeight(View view) {
        // The view is ignored, and the same fixed height is returned for every menu.
        return 53;
    }

    /**
     * Refresh submenu items
     */
    public final void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
