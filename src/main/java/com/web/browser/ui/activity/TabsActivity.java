/*
 * Shows the tabs fragment, passing the launching intent's extras to its factory.
 */
package com.web.browser.ui.activity;

import android.support.v4.app.Fragment;

import com.web.browser.ui.fragments.TabsFragment;

public class TabsActivity extends BaseSingleFragmentActivity {
    @Override
    protected final Fragment createFragment() {
        return TabsFragment.newInstance(getIntent().getExtras());
    }
}
