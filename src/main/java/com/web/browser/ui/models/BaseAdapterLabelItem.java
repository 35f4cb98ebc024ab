/*
 * Generic holder; the subclasses shown here fix T to HomeSubMenuAdapter.Type. Both fields are
 * public and mutable.
 */
package com.web.browser.ui.models;

/**
 * A menu or list entry: the label shown to the user and the value the code acts on.
 */
public class BaseAdapterLabelItem<T> {
    public String label;
    public T value;

    public BaseAdapterLabelItem(String label, T value) {
        this.label = label;
        this.value = value;
    }

    /**
     * Array adapters show an item through toString(), so this is the label.
     */
    @Override
    public String toString() {
        // A null label makes this return null.
        return label;
    }
}
