/*
 * Declares the report screen's single injection target.
 */
package com.web.browser.di.components;

import com.web.browser.ui.activity.ReportActivity;

/**
 * Child component of the report screen, made by AppComponent.createReportComponent.
 */
public interface ReportComponent {

    void inject(ReportActivity injectingReportActivity);
}
