/*
 * Base for the answers of confirmation dialogs; subclasses override only the callbacks they need,
 * and the others do nothing.
 */
package com.web.browser.ui.dialogs;

import android.content.DialogInterface;

/**
 * Answer of a confirmation dialog. dontAskAgain is the state of the dialog's "don't ask again"
 * box, false where it has none.
 */
public abstract class ConfirmDialogListener {
    public void onConfirm(DialogInterface dialog, boolean dontAskAgain) {
    }

    public void onDecline(DialogInterface dialog, boolean dontAskAgain) {
    }

    /**
     * An answer given without the box, e.g. a cancel by the back key.
     */
    public final void onResult(DialogInterface dialog, boolean confirmed) {
        // Maps a plain yes or no to the two callbacks, always passing false for dontAskAgain.
        if (confirmed) {
            onConfirm(dialog, false);
        } else {
            onDecline(dialog, false);
        }
    }
}
