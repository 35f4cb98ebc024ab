/*
 * Connects each @BindView field of AddressSearchViewContainer to its view by id, and disconnects
 * them again. The constructor fills all fifteen fields from the source. unbind sets the same
 * fifteen back to null and drops the target, so it can succeed only once.
 */
package com.web.browser.ui.widgets;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import iron.web.jalepano.browser.R;

public class AddressSearchViewContainer_ViewBinding<T extends AddressSearchViewContainer> implements Unbinder {
    protected T target;

    /**
     * Each required lookup throws if the id is not found under source, and the AsType variants
     * also require the view to be of the given class. The quoted text names the field in that
     * error.
     */
    public AddressSearchViewContainer_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.clearTextBtn = finder.findRequiredView(source, R.id.remove_all_text, "field 'clearTextBtn'");
        target.favIcon = finder.findRequiredViewAsType(source, R.id.iv_tsb_selector_favicon, "field 'favIcon'", ImageView.class);
        target.progressBar = finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
        target.addressSearchView = finder.findRequiredViewAsType(source, R.id.home_address_search, "field 'addressSearchView'", AddressSearchView.class);
        target.menuBtn = finder.findRequiredView(source, R.id.home_menu_button, "field 'menuBtn'");
        target.tabsCountBtn = finder.findRequiredViewAsType(source, R.id.toolbar_tabs_icon, "field 'tabsCountBtn'", TextView.class);
        target.loadStateButton = finder.findRequiredViewAsType(source, R.id.loading_status_button, "field 'loadStateButton'", ImageView.class);
        target.gradientView = finder.findRequiredView(source, R.id.home_address_search_gradient, "field 'gradientView'");
        target.goBtn = finder.findRequiredView(source, R.id.go_image_button, "field 'goBtn'");
        target.findInPageContainer = finder.findRequiredView(source, R.id.address_bar_find_container, "field 'findInPageContainer'");
        target.findText = finder.findRequiredViewAsType(source, R.id.address_bar_find_text, "field 'findText'", CustomEditText.class);
        target.cleanFindTextBtn = finder.findRequiredView(source, R.id.address_bar_find_clean, "field 'cleanFindTextBtn'");
        target.findTextDownBtn = finder.findRequiredView(source, R.id.address_bar_find_down, "field 'findTextDownBtn'");
        target.findTextUpBtn = finder.findRequiredView(source, R.id.address_bar_find_up, "field 'findTextUpBtn'");
        target.findTextCounter = finder.findRequiredViewAsType(source, R.id.address_bar_find_counter, "field 'findTextCounter'", TextView.class);
    }

    @Override
    public void unbind() {
        // The target is read into a local first. A second unbind finds null and throws
        // IllegalStateException instead of clearing the fields again.
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.clearTextBtn = null;
        target.favIcon = null;
        target.progressBar = null;
        target.addressSearchView = null;
        target.menuBtn = null;
        target.tabsCountBtn = null;
        target.loadStateButton = null;
        target.gradientView = null;
        target.goBtn = null;
        target.findInPageContainer = null;
        target.findText = null;
        target.cleanFindTextBtn = null;
        target.findTextDownBtn = null;
        target.findTextUpBtn = null;
        target.findTextCounter = null;

        // Drops the target reference so this binding no longer holds the container.
        this.target = null;
    }
}
