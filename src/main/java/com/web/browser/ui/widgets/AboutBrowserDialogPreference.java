/*
 * Preference whose click runs a public Action0 instead of the default behaviour.
 */
package com.web.browser.ui.widgets;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import rx.functions.Action0;

/**
 * Settings entry that shows the browser's version; the action is set by the settings screen.
 */
public class AboutBrowserDialogPreference extends Preference {

    /**
     * Must be set before the user taps the entry, because onClick calls it without a null check.
     */
    public Action0 aboutAction;

    public AboutBrowserDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        aboutAction.call();
    }
}
