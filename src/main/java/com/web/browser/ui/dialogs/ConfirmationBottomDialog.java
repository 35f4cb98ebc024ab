/*
 * Shows a title and a description with cancel and confirm entries in a bottom sheet. The
 * constructor is private, so instances come from DialogBuilder: set the title by resource id,
 * assign description and confirmListener directly, then call build.
 */
package com.web.browser.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import iron.web.jalepano.browser.R;

/**
 * Bottom sheet asking to confirm an action. Confirm reports onPositive, cancel onNegative, both to
 * the builder's confirmListener.
 */
public class ConfirmationBottomDialog extends BaseBottomDialog {

    private final String title;
    private final String description;
    private final DialogButtonListener listener;

    private ConfirmationBottomDialog(@NonNull Context context, String title, String description, DialogButtonListener listener) {
        super(context);
        this.title = title;
        this.description = description;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = setContent(R.layout.confirmation_bottom_sheet);
        ((TextView) view.findViewById(R.id.confirmation_title)).setText(title);
        ((TextView) view.findViewById(R.id.confirmation_description)).setText(description);
        // Each entry closes the sheet first, then hands this dialog to the listener.
        onTap(view.findViewById(R.id.confirmation_cancel), () -> listener.onNegative(this));
        onTap(view.findViewById(R.id.confirmation_ok), () -> listener.onPositive(this));
    }

    public static class DialogBuilder {
        private final Context context;
        /**
         * Resolved from a string resource in setTitle; if setTitle is never called it stays null
         * and the title view shows nothing.
         */
        private String title;
        public String description;
        /**
         * Must be set before build; the dialog keeps the reference it gets there, and a null
         * listener throws a NullPointerException when an entry is tapped.
         */
        public DialogButtonListener confirmListener;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public final DialogBuilder setTitle(@StringRes int titleId) {
            this.title = context.getString(titleId);
            return this;
        }

        public final Dialog build() {
            // Each call creates a new, unshown dialog from the builder's current values.
            return new ConfirmationBottomDialog(context, title, description, confirmListener);
        }
    }
}
