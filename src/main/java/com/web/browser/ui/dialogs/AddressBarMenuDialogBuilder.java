/*
 * Handles a tap in the address bar's long-press menu. The caller fills the public fields, and
 * onItemClick either gives the clipboard text to the tapped entry's listener or copies url to the
 * clipboard and shows a toast.
 */
package com.web.browser.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.web.browser.managers.Analytics;
import com.web.browser.ui.utils.ToastUtils;
import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;
import com.web.browser.utils.DeviceUtils;

import iron.web.jalepano.browser.R;

import rx.functions.Action1;

/**
 * Menu of a long press on the address bar. Item i runs listeners[i] with the clipboard text
 * (paste and go, paste); the item after the listeners copies the address shown in the bar.
 */
public class AddressBarMenuDialogBuilder {
    public Context context;
    public String url;
    public Analytics analytics;
    public String[] items;
    public Action1<String>[] listeners;

    public final void onItemClick(DialogInterface dialog, int which) {
        // The menu closes before any action runs.
        dialog.dismiss();
        // Indexes below listeners.length map to listeners; any later index, e.g. 2 with two
        // listeners, is the copy entry. Index 0 is logged as paste-and-go, every other listener
        // index as paste.
        if (which < listeners.length) {
            analytics.logEvent(AnalyticsEventKey.ADDRESSBAR,
                    which == 0 ? AnalyticsEventValue.ADDR_MENU_PASTE_GO : AnalyticsEventValue.ADDR_MENU_PASTE);
            listeners[which].call(DeviceUtils.getClipboardText(context));
        } else {
            analytics.logEvent(AnalyticsEventKey.ADDRESSBAR, AnalyticsEventValue.ADDR_MENU_COPY);
            DeviceUtils.copyToClipboard(url);
            ToastUtils.showResId(R.string.copied_to_clipboard);
        }
    }
}
