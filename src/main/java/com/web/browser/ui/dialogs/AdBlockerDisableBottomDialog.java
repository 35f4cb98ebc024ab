/*
 * Offers, in a bottom sheet, to switch the ad blocker off. Cancelling only closes the sheet, while
 * confirming stores the choice in the preferences, turns the running blocker off, reloads the
 * current tab and logs an analytics event.
 */
package com.web.browser.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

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
public class AdBlockerDisableBottomDialog extends BaseBottomDialog {
    @Inject
    Preferences preferences;
    @Inject
    AdBlocker adBlocker;
    @Inject
    TabsManager tabsManager;
    @Inject
    Analytics analytics;

    public AdBlockerDisableBottomDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().appComponent.inject(this);

        View view = setContent(R.layout.adblock_disable_bottom_sheet);
        // Cancel uses a plain click listener, so it only dismisses and reports nothing.
        view.findViewById(R.id.adblock_disable_cancel).setOnClickListener(v -> dismiss());
        onTap(view.findViewById(R.id.adblock_disable_ok), () -> {
            // The preference is written and the blocker switched before the reload, so the
            // reloaded page is loaded with blocking already off; a current tab must exist at tap
            // time.
            preferences.setAdblockEnabled(false);
            adBlocker.setEnabled(false);
            tabsManager.currentTab.reload();
            analytics.logEvent(AnalyticsEventKey.ADBLOCK, AnalyticsEventValue.ADBLOCK_DIALOG_OFF);
        });
    }
}
