package com.web.browser.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.web.browser.App;
import com.web.browser.managers.AdBlocker;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.TabsManager;
import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;

import iron.web.jalepano.browser.R;

import javax.inject.Inject;

/**
 * Bottom sheet shown when a page is refreshed again and again: it offers to turn the ad blocker
 * off, which is stored, applied and the current page reloaded.
 */
public class AdBlockerDisableBottomDialog extends BottomSheetDialog {
    @Inject
    Preferences preferences;
    @Inject
    AdBlocker adBlocker;
    @Inject
    TabsManager tabsManager;
    @Inject
    Analytics analytics;

    public AdBlockerDisableBottomDialog(@NonNull Context context) {
        super(context, R.style.Widget_BottomSheet_Full);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().appComponent.inject(this);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.adblock_disable_bottom_sheet, null);
        view.findViewById(R.id.adblock_disable_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.adblock_disable_ok).setOnClickListener(v -> {
            dismiss();
            preferences.setAdblockEnabled(false);
            adBlocker.setEnabled(false);
            if (tabsManager.currentTab != null) {
                tabsManager.currentTab.reload();
            }
            analytics.logEvent(AnalyticsEventKey.ADBLOCK, AnalyticsEventValue.ADBLOCK_DIALOG_OFF);
        });

        setContentView(view);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
