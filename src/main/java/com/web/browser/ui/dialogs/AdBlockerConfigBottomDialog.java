package com.web.browser.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Bottom sheet of the ad blocker menu entry: switch ad blocking for all sites (onPositive) or for
 * the current site only (onNegative).
 */
public class AdBlockerConfigBottomDialog extends BottomSheetDialog {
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
        super(context, R.style.Widget_BottomSheet_Full);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().appComponent.inject(this);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.adblock_config_bottom_sheet, null);
        ((TextView) view.findViewById(R.id.adblock_config_title)).setText(
                adBlocker.isEnabled() ? R.string.adblock_config_title_off : R.string.adblock_config_title_on);
        String host = tabsManager.currentTab != null
                ? UrlUtils.getHost2(tabsManager.currentTab.getWebView().getOriginalUrl()) : null;
        TextView thisSite = (TextView) view.findViewById(R.id.adblock_config_this_site);
        thisSite.setText(host != null ? host : getContext().getString(R.string.adblock_config_this_site));

        view.findViewById(R.id.adblock_config_all_sites).setOnClickListener(v -> {
            dismiss();
            listener.onPositive(this);
        });
        thisSite.setOnClickListener(v -> {
            dismiss();
            listener.onNegative(this);
        });

        setContentView(view);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
