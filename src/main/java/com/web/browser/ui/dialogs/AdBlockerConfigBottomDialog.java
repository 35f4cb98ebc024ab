/*
 * Shows a bottom sheet that lets the user switch ad blocking either for all sites or for the
 * current tab's site. The sheet only presents the choice and passes it to the caller's
 * DialogButtonListener, which decides what to do.
 */
package com.web.browser.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.web.browser.App;
import com.web.browser.managers.AdBlocker;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.TabsManager;
import com.web.browser.utils.UrlUtils;

import iron.web.jalepano.browser.R;

import javax.inject.Inject;

/**
 * Bottom sheet of the ad blocker menu entry: switch ad blocking for all sites (onPositive) or only
 * for the current site, shown by its host (onNegative).
 */
public class AdBlockerConfigBottomDialog extends BaseBottomDialog {
    @Inject
    AdBlocker adBlocker;
    @Inject
    TabsManager tabsManager;
    @Inject
    Preferences preferences;
    @Inject
    Analytics analytics;

    private final DialogButtonListener listener;

    public AdBlockerConfigBottomDialog(@NonNull Context context, DialogButtonListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields are injected here, so no @Inject field is usable before onCreate; adBlocker and
        // tabsManager are read right after.
        App.getInstance().appComponent.inject(this);

        View view = setContent(R.layout.adblock_config_bottom_sheet);
        ((TextView) view.findViewById(R.id.adblock_config_title)).setText(
                adBlocker.isEnabled() ? R.string.adblock_config_title_off : R.string.adblock_config_title_on);
        TextView thisSite = (TextView) view.findViewById(R.id.adblock_config_this_site);
        // Only the host of the current tab's original URL is shown; a current tab with a WebView
        // must exist when the sheet is created.
        thisSite.setText(UrlUtils.getHost(tabsManager.currentTab.getWebView().getOriginalUrl()));

        // Both entries close the sheet first through onTap, then hand this dialog to the listener.
        onTap(view.findViewById(R.id.adblock_config_all_sites), () -> listener.onPositive(this));
        onTap(thisSite, () -> listener.onNegative(this));
    }
}
