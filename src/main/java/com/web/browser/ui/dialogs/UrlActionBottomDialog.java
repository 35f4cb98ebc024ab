/*
 * Shows a title, a message and a link in a bottom sheet with two entries whose captions the caller
 * supplies. Both entries close the sheet first and then report to the listener, the first as
 * onPositive and the second as onNegative, each passing this dialog.
 */
package com.web.browser.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import iron.web.jalepano.browser.R;

/**
 * Bottom sheet about a link no app can open, showing the link: the first button reports the
 * listener's onPositive (look for an app), the second onNegative (copy the link).
 */
public class UrlActionBottomDialog extends BaseBottomDialog {

    private final String title;
    private final String message;
    private final String positiveText;
    /**
     * Caption of the second entry only; what the tap does is up to the listener's onNegative.
     */
    private final String copyText;
    private final String url;
    private final DialogButtonListener listener;

    public UrlActionBottomDialog(@NonNull Context context, String title, String message, String positiveText,
                                 String copyText, String url, DialogButtonListener listener) {
        super(context);
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.copyText = copyText;
        // The link is only displayed, never passed to the listener, so the listener must keep its
        // own copy.
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = setContent(R.layout.url_action_bottom_sheet);
        ((TextView) view.findViewById(R.id.url_action_title)).setText(title);
        ((TextView) view.findViewById(R.id.url_action_message)).setText(message);
        ((TextView) view.findViewById(R.id.url_action_url)).setText(url);

        TextView positive = (TextView) view.findViewById(R.id.url_action_positive);
        positive.setText(positiveText);
        onTap(positive, () -> listener.onPositive(this));
        TextView copy = (TextView) view.findViewById(R.id.url_action_copy);
        copy.setText(copyText);
        onTap(copy, () -> listener.onNegative(this));
    }
}
