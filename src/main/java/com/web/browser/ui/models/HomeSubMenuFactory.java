/*
 * Contract for the home menu. subscribeItems returns nothing, so items come back only through the
 * callback passed to setItemsCallback. createSubMenu builds the menu view for a given activity.
 */
package com.web.browser.ui.models;

import com.web.browser.ui.activity.HomeActivity;
import com.web.browser.ui.widgets.submenu.ListSubMenu;

import java.util.List;

import rx.functions.Action1;

/**
 * Builds the items of the home screen's main menu and the submenu that shows them.
 */
public interface HomeSubMenuFactory<T> {
    /**
     * Builds the items; the callback set by setItemsCallback gets them on the main thread.
     */
    void subscribeItems();

    void setItemsCallback(Action1<List<T>> callback);

    ListSubMenu<List<T>> createSubMenu(HomeActivity activity);
}
