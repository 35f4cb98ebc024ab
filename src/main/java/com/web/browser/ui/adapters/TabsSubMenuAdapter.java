/*
 * Defines the entry kinds of the tabs screen's menu and shows a list of them as rows of the
 * submenu_item layout through the shared label adapter base.
 */
package com.web.browser.ui.adapters;

import android.content.Context;

import iron.web.jalepano.browser.R;

import java.util.List;

/**
 * Entries of the tabs screen's menu.
 */
public class TabsSubMenuAdapter extends BaseLabelArrayAdapter<TabsSubMenuAdapter.Type> {

    public enum Type {
        NEW_TAB, BOOKMARKS, CLOSE_ALL, RESTORE_PREVIEW_SESSION, SETTINGS, SEND_REPORT, ABOUT
    }

    public TabsSubMenuAdapter(Context context, List items) {
        super(context, R.layout.submenu_item, items);
    }
}
