/*
 * A settings row whose click runs whatever clearAction the settings screen stored in the public
 * field, so it must be set before the row can be clicked.
 */
package com.web.browser.ui.widgets;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import rx.functions.Action0;

/**
 * Settings entry that asks to clear the browsing history; the action is set by the settings screen.
 */
public class ClearBrowsingHistoryDialogPreference extends Preference {

    public Action0 clearAction;

    public ClearBrowsingHistoryDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        clearAction.call();
    }
}
