/*
 * Butter Knife ViewBinder for AddressSearchViewContainer: bind creates an
 * AddressSearchViewContainer_ViewBinding for the target, finder and source, and returns it as the
 * Unbinder.
 */
package com.web.browser.ui.widgets;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AddressSearchViewContainer_ViewBinder implements ViewBinder<AddressSearchViewContainer> {
    @Override
    public Unbinder bind(Finder finder, AddressSearchViewContainer target, Object source) {
        return new AddressSearchViewContainer_ViewBinding<>(target, finder, source);
    }
}
