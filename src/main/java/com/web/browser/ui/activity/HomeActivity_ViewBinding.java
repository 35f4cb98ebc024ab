/*
 * Fills six view fields of a HomeActivity from the given source when it is constructed, and clears
 * them again in unbind. The constructor must run after the activity's layout exists, because every
 * lookup is required. unbind may be called only once.
 */
package com.web.browser.ui.activity;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.web.browser.ui.widgets.AddressSearchViewContainer;
import com.web.browser.ui.widgets.CustomRecyclerView;
import com.web.browser.ui.widgets.InterceptTouchFrameLayout;

import iron.web.jalepano.browser.R;

public class HomeActivity_ViewBinding<T extends HomeActivity> implements Unbinder {
    protected T target;

    /**
     * Each lookup uses the source passed in, so the same code binds from an activity or from a
     * root view. A missing id, or a view of another type, makes the finder throw with the field
     * named in its message.
     */
    public HomeActivity_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.addressBarContainer = finder.findRequiredViewAsType(source, R.id.top_bar_wrapper, "field 'addressBarContainer'", AddressSearchViewContainer.class);
        target.homeView = finder.findRequiredViewAsType(source, R.id.home_view, "field 'homeView'", CustomRecyclerView.class);
        target.fullScreenVideoContainer = finder.findRequiredViewAsType(source, R.id.full_screen_video_container, "field 'fullScreenVideoContainer'", FrameLayout.class);
        target.homeViewContainer = finder.findRequiredViewAsType(source, R.id.home_view_container, "field 'homeViewContainer'", InterceptTouchFrameLayout.class);
        target.mainContent = finder.findRequiredViewAsType(source, R.id.main_content, "field 'mainContent'", LinearLayout.class);
        target.tabContainerView = finder.findRequiredViewAsType(source, R.id.tab_container, "field 'tabContainerView'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws here, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.addressBarContainer = null;
        target.homeView = null;
        target.fullScreenVideoContainer = null;
        target.homeViewContainer = null;
        target.mainContent = null;
        target.tabContainerView = null;

        this.target = null;
    }
}
