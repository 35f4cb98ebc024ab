/*
 * Hosts an injected report fragment, handing it the launching intent's extras as arguments.
 */
package com.web.browser.ui.activity;

import android.support.v4.app.Fragment;

import com.web.browser.App;
import com.web.browser.di.modules.ReportModule;
import com.web.browser.ui.fragments.BaseReportFragment;

import javax.inject.Inject;

public class ReportActivity extends BaseSingleFragmentActivity {

    @Inject
    protected BaseReportFragment reportFragment;

    /**
     * Works because BaseActivity.onCreate calls injectDependencies before this base calls
     * createFragment, so reportFragment is already set.
     */
    @Override
    protected final Fragment createFragment() {
        reportFragment.setArguments(getIntent().getExtras());
        return reportFragment;
    }

    @Override
    protected final void injectDependencies() {
        App.getInstance().appComponent.createReportComponent(new ReportModule()).inject(this);
    }
}
