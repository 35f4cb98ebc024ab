/*
 * Extends the base receiver to report ad-block file download results. A failure is shown as a
 * message through the presenter, and a success as a toast when the update-notify preference is on.
 * The constructor injects the base class's managers, so each instance has them before register is
 * called.
 */
package com.web.browser.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.web.browser.App;
import com.web.browser.ui.utils.ToastUtils;

import iron.web.jalepano.browser.R;

public class ActionBroadcastReceiver extends BaseActionBroadcastReceiver {

    public ActionBroadcastReceiver() {
        App.getInstance().appComponent.inject(this);
    }

    @Override
    protected final IntentFilter createIntentFilter() {
        IntentFilter filter = super.createIntentFilter();
        filter.addAction("download_adblock_file_with_error_action");
        filter.addAction("download_adblock_file_with_success_action");
        return filter;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        // Base actions are handled first; the two ad-block actions match no case there and pass
        // through untouched.
        super.onReceive(context, intent);

        if (intent != null) {

            switch (intent.getAction()) {

                case "download_adblock_file_with_error_action":
                    // Skipped when no presenter is registered, so a failure that arrives outside a
                    // visible view shows nothing.
                    if (showMessage != null) {
                        showMessage.showMessage(App.getInstance().getString(R.string.adblock_update_failed_bottom_dialog), false);
                    }
                    break;

                case "download_adblock_file_with_success_action":
                    if (preferences.isNotifyOnUpdate()) {
                        ToastUtils.showResId(R.string.adblock_db_successfully_updated);
                    }
                    break;
            }
        }
    }
}
