/*
 * Draws a list of label items in three row shapes chosen by the item's class. A
 * NavigationAdapterItem gets the navigation row, a CheckAdapterLabelItem gets a check row, and any
 * other item gets a plain text row. The view type decides both the layout and whether the row is
 * enabled. ListView recycles rows only within a type, so each convertView cast matches its layout.
 * The public listeners are read while the navigation row is drawn and must be set before then.
 */
package com.web.browser.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.web.browser.ui.models.BaseAdapterLabelItem;
import com.web.browser.ui.models.CheckAdapterLabelItem;
import com.web.browser.ui.models.NavigationAdapterItem;

import iron.web.jalepano.browser.R;

import java.util.List;

/**
 * Rows of the home screen's main menu: the navigation row (back, forward, refresh and the bookmark
 * star), entries with a check box and plain entries.
 */
public class HomeSubMenuAdapter extends BaseAdapter {

    public enum Type {
        NAVIGATE, NEW_TAB, BOOKMARKS, SHARE, FIND_IN_PAGE, DESKTOP_MODE, AD_BLOCKER, CLEAR_PRIVATE_DATA,
        RESTORE_PREVIEW_SESSION, SEND_REPORT, SETTINGS, SET_AS_DEFAULT, ABOUT
    }

    /**
     * View types must stay within 0 to getViewTypeCount() - 1, here 0, 1 and 2.
     */
    private static final int VIEW_TYPE_LABEL = 0;
    private static final int VIEW_TYPE_CHECK = 1;
    private static final int VIEW_TYPE_NAVIGATION = 2;

    private final LayoutInflater inflater;
    private final List<BaseAdapterLabelItem<Type>> items;

    /**
     * Assigned directly by the owner; a null back, forward or refresh listener leaves that button
     * without a handler.
     */
    public View.OnClickListener backListener;
    public View.OnClickListener forwardListener;
    public View.OnClickListener refreshListener;
    /**
     * A tapped star calls this without a null check, so it must be set whenever the navigation row
     * is shown.
     */
    public ItemSelectedListener<NavigationAdapterItem> navigationItemListener;

    public HomeSubMenuAdapter(Context context, List<BaseAdapterLabelItem<Type>> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BaseAdapterLabelItem<Type> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three constants above; ListView fails when a type reaches this count.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        BaseAdapterLabelItem<Type> item = getItem(position);
        // Checked first, so a NavigationAdapterItem always gets the navigation row, whatever else
        // it extends.
        if (item instanceof NavigationAdapterItem) {
            return VIEW_TYPE_NAVIGATION;
        }
        return item instanceof CheckAdapterLabelItem ? VIEW_TYPE_CHECK : VIEW_TYPE_LABEL;
    }

    /**
     * The navigation row is not a menu entry: only its buttons react.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != VIEW_TYPE_NAVIGATION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseAdapterLabelItem<Type> item = getItem(position);
        switch (getItemViewType(position)) {
            case VIEW_TYPE_NAVIGATION:
                return getNavigationView((NavigationAdapterItem) item, convertView, parent);
            case VIEW_TYPE_CHECK:
                CheckedTextView checkView = (CheckedTextView) (convertView != null ? convertView
                        : inflater.inflate(R.layout.home_submenu_check_item, parent, false));
                checkView.setText(item.label);
                // The cast holds because only CheckAdapterLabelItem instances get this view type.
                checkView.setChecked(((CheckAdapterLabelItem) item).checked);
                return checkView;
            default:
                TextView labelView = (TextView) (convertView != null ? convertView
                        : inflater.inflate(R.layout.home_submenu_item, parent, false));
                labelView.setText(item.label);
                return labelView;
        }
    }

    private View getNavigationView(NavigationAdapterItem item, View convertView, ViewGroup parent) {
        // A recycled navigation row is refreshed fully: enabled state, alpha and listeners are all
        // set again.
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.home_submenu_navigation_item, parent, false);
        View back = view.findViewById(R.id.submenu_navigation_back);
        View forward = view.findViewById(R.id.submenu_navigation_forward);
        View refresh = view.findViewById(R.id.submenu_navigation_refresh);
        ImageView bookmark = (ImageView) view.findViewById(R.id.submenu_navigation_bookmark);

        back.setEnabled(item.canGoBack);
        // A disabled button is drawn at 30% opacity; for example, canGoBack false gives alpha 0.3
        // and no clicks.
        back.setAlpha(item.canGoBack ? 1f : 0.3f);
        back.setOnClickListener(backListener);
        forward.setEnabled(item.canGoForward);
        forward.setAlpha(item.canGoForward ? 1f : 0.3f);
        forward.setOnClickListener(forwardListener);
        refresh.setOnClickListener(refreshListener);
        // The star is filled when the item carries a bookmark, and empty when bookmark is null.
        bookmark.setImageResource(item.bookmark != null ? android.R.drawable.btn_star_big_on
                : android.R.drawable.btn_star_big_off);
        bookmark.setOnClickListener(v -> navigationItemListener.onItemSelected(v, item));
        return view;
    }
}
