/*
 * Adds static factories for the ad-blocker dialogs on top of DialogManager. Each one constructs a
 * bottom dialog class from the given context, plus a listener for the config dialog.
 */
package com.web.browser.managers;

import android.content.Context;

import com.web.browser.ui.dialogs.AdBlockerConfigBottomDialog;
import com.web.browser.ui.dialogs.AdBlockerDisableBottomDialog;
import com.web.browser.ui.dialogs.DialogButtonListener;
import com.web.browser.ui.dialogs.DownloadAdBlockDataBottomDialog;

public class DialogManagerWithAdBlock extends DialogManager {

    /**
     * The dialogs are returned unshown; the caller decides when to show them.
     */
    public static AdBlockerDisableBottomDialog createAdBlockerDisableDialog(final Context context) {
        return new AdBlockerDisableBottomDialog(context);
    }

    public static DownloadAdBlockDataBottomDialog createDownloadAdBlockDataDialog(final Context context) {
        return new DownloadAdBlockDataBottomDialog(context);
    }

    public static AdBlockerConfigBottomDialog createAdBlockerConfigDialog(final Context context, final DialogButtonListener listener) {
        return new AdBlockerConfigBottomDialog(context, listener);
    }
}
