/*
 * Adds a public checked flag, set by the constructor and changeable afterwards, to a label item
 * whose value is a menu type.
 */
package com.web.browser.ui.models;

import com.web.browser.ui.adapters.HomeSubMenuAdapter;

/**
 * A home menu entry shown with a check box.
 */
public class CheckAdapterLabelItem extends BaseAdapterLabelItem<HomeSubMenuAdapter.Type> {
    public boolean checked;

    public CheckAdapterLabelItem(String label, HomeSubMenuAdapter.Type type, boolean checked) {
        super(label, type);
        this.checked = checked;
    }
}
