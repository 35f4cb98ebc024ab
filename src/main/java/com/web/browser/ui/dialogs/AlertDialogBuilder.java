/*
 * Puts the platform AlertDialog.Builder under the app's own type; it adds no behaviour.
 */
package com.web.browser.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builder of the app's alert dialogs.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {

    public AlertDialogBuilder(Context context) {
        super(context);
    }
}
