/*
 * Chooses the report screen's fragment: every call returns a new ReportWithAdBlockFragment typed
 * as BaseReportFragment.
 */
package com.web.browser.di.modules;

import com.web.browser.ui.fragments.BaseReportFragment;
import com.web.browser.ui.fragments.ReportWithAdBlockFragment;

/**
 * Module providing the report screen's fragment
 */
public class ReportModule {

    public BaseReportFragment provideReportFragment() {
        return new ReportWithAdBlockFragment();
    }
}
