/*
 * Base for dialog button callbacks; subclasses override only the buttons they use, and each
 * callback receives the dialog.
 */
package com.web.browser.ui.dialogs;

import android.content.DialogInterface;

/**
 * Button callbacks of a dialog; each does nothing unless overridden.
 */
public abstract class DialogButtonListener {
    public void onPositive(DialogInterface dialog) {
    }

    public void onNegative(DialogInterface dialog) {
    }

    public void onNeutral(DialogInterface dialog) {
    }

    public void onCancel(DialogInterface dialog) {
    }
}
