/*
 * Builds the permission prompt shown for a site and turns permission values into display names.
 * create inflates a message and a checkbox into an alert dialog, and both buttons read the
 * checkbox when clicked, so the listener gets its latest state together with the answer.
 */
package com.web.browser.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.web.browser.App;
import com.web.browser.db.WebPermissions;

import iron.web.jalepano.browser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog asking whether a site may use some web permissions, with a "don't ask again" box whose
 * state goes to the listener with the answer.
 */
public class ConfirmPermissionCreator {

    public static Dialog create(Context context, List<WebPermissions> permissions, CharSequence message,
                                final ConfirmDialogListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_permission, null);
        ((TextView) view.findViewById(R.id.confirm_permission_message)).setText(message);
        // Final so the button lambdas can capture it; its state is read at click time, not when
        // the dialog is built.
        final CheckBox dontAskAgain = (CheckBox) view.findViewById(R.id.confirm_permission_dont_ask);
        return new AlertDialogBuilder(context)
                .setView(view)
                .setPositiveButton(R.string.allow, (dialog, which) -> listener.onConfirm(dialog, dontAskAgain.isChecked()))
                .setNegativeButton(R.string.deny, (dialog, which) -> listener.onDecline(dialog, dontAskAgain.isChecked()))
                .create();
    }

    /**
     * Readable names of the permissions, in the list's order.
     */
    public static List<String> getPermissionNames(List<WebPermissions> permissions) {
        // Sized to the input; an empty list gives an empty result.
        List<String> names = new ArrayList<>(permissions.size());
        for (WebPermissions permission : permissions) {
            names.add(getPermissionName(permission));
        }
        return names;
    }

    private static String getPermissionName(WebPermissions permission) {
        switch (permission) {
            case LOCATION:
                return App.getInstance().getString(R.string.location);
            case CAMERA:
                return App.getInstance().getString(R.string.permission_camera);
            case MICROPHONE:
                return App.getInstance().getString(R.string.permission_microphone);
            case PROTECTED_MEDIA_ID:
                return App.getInstance().getString(R.string.permission_protected_media);
            case MIDI_SYSEX:
                return App.getInstance().getString(R.string.permission_midi);
            default:
                // Values without a string resource fall back to their enum name in lower case,
                // e.g. a constant FOO_BAR would give foo_bar.
                return permission.name().toLowerCase();
        }
    }
}
