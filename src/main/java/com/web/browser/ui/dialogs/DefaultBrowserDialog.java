/*
 * Shows a non-cancelable dialog, with caller-supplied title and description, asking the user to
 * make this browser the default. The constructor pulls analytics, session and preference objects
 * from the app component, and onCreate inflates the layout and wires two buttons. show, cancel and
 * OK each log a DEF_BRW event suffixed with a protocol name from getProtocolName, and only OK goes
 * on to DefaultBrowserHelper.promptDefaultBrowserChange.
 */
package com.web.browser.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.web.browser.App;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.SessionManager;
import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;
import com.web.browser.utils.DefWebProtocolType;
import com.web.browser.utils.DefaultBrowserHelper;

import iron.web.jalepano.browser.R;

import java.util.List;

import javax.inject.Inject;

public class DefaultBrowserDialog extends AlertDialog {

    @Inject
    protected SessionManager sessionManager;

    @Inject
    protected Analytics analytics;

    @Inject
    protected Preferences preferences;

    private String title;
    private String description;

    public DefaultBrowserDialog(@NonNull Context context, String title, String description) {
        super(context);
        this.title = title;
        this.description = description;

        // Injection runs in the constructor, so analytics is already set when show logs with it.
        App.getInstance().appComponent.inject(this);
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, @Nullable Menu menu, int deviceId) {
        //ignore
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_set_browser_as_default, null);

        // setView must come before super.onCreate, which is where AlertDialog builds its content
        // from the view set so far; that is why super.onCreate is called last.
        setView(view);

        ((TextView) view.findViewById(R.id.set_as_default_title)).setText(this.title);
        ((TextView) view.findViewById(R.id.set_as_default_description)).setText(this.description);

        // Back is blocked twice: setCancelable(false) stops back and outside taps from cancelling,
        // and the key listener consumes KEYCODE_BACK.
        setCancelable(false);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        // Computed once when the dialog is built, so the cancel and OK events carry the value from
        // creation time, while show computes it again.
        final String protocolName = getProtocolName();

        view.findViewById(R.id.set_as_default_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                analytics.logEventWithSuffix(AnalyticsEventKey.DEF_BRW, AnalyticsEventValue.DEF_BRW_DIALOG_CANCEL_, protocolName);
            }
        });

        view.findViewById(R.id.set_as_default_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                analytics.logEventWithSuffix(AnalyticsEventKey.DEF_BRW, AnalyticsEventValue.DEF_BRW_DIALOG_OK_, protocolName);

                DefaultBrowserHelper.promptDefaultBrowserChange(App.getInstance(), sessionManager, preferences);
            }
        });

        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        super.show();

        // Logged after super.show, so the event is recorded only when show returns without
        // throwing.
        analytics.logEventWithSuffix(AnalyticsEventKey.DEF_BRW, AnalyticsEventValue.DEF_BRW_DIALOG_SHOW_, getProtocolName());
    }

    /**
     * Returns the lower-case name of the protocol still to be claimed: if the app is already
     * default for HTTP the result is "https", otherwise "http".
     */
    private static String getProtocolName(){
        if (DefaultBrowserHelper.isAppDefaultBrowser(DefWebProtocolType.HTTP)) {
            return DefWebProtocolType.HTTPS.name().toLowerCase();
        }

        return DefWebProtocolType.HTTP.name().toLowerCase();
    }
}
