/*
 * Assigns the tab list's empty-state view and add-tab button onto a TabsFragment once the parent
 * binding has filled the inherited fields. Each lookup throws if its id is missing.
 */
package com.web.browser.ui.fragments;

import android.support.design.widget.FloatingActionButton;

import butterknife.internal.Finder;

import iron.web.jalepano.browser.R;

@SuppressWarnings("unused")
public class TabsFragment_ViewBinding<T extends TabsFragment> extends BaseRecyclerListFragment_ViewBinding<T> {

    public TabsFragment_ViewBinding(T target, Finder finder, Object source) {
        super(target, finder, source);

        target.emptyView = finder.findRequiredView(source, R.id.tabs_empty, "field 'emptyView'");
        target.newTabFloatingBtn = finder.findRequiredViewAsType(source, R.id.tabs_add_new_tab_btn, "field 'newTabFloatingBtn'", FloatingActionButton.class);
    }

}
