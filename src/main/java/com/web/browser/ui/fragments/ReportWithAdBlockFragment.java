/*
 * Adds the ad blocker's data source to the parameters of the report built by the base report
 * screen. When the source is null or empty, the report is left unchanged.
 */
package com.web.browser.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;

import com.web.browser.App;
import com.web.browser.managers.AdBlocker;
import com.web.browser.managers.ReportParamKey;

import java.util.Map;

import javax.inject.Inject;

/**
 * Report screen that also tells where the ad block list came from.
 */
public class ReportWithAdBlockFragment extends BaseReportFragment {

    @Inject
    AdBlocker adBlocker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base fragment does not inject itself; its fields are filled here, before
        // onActivityCreated uses them.
        App.getInstance().appComponent.inject(this);
    }

    @Override
    protected Map<String, String> buildReportParams() {
        // The base parameters come first, so an AD_BLOCKER_URL key already set there is
        // overwritten.
        Map<String, String> reportParams = super.buildReportParams();
        String dataSource = adBlocker.getDataSource();
        // The key is added only with a non-empty value, so the report never carries a blank ad
        // blocker entry.
        if (!TextUtils.isEmpty(dataSource)) {
            reportParams.put(ReportParamKey.AD_BLOCKER_URL.key, dataSource);
        }
        return reportParams;
    }
}
