/*
 * Adds no behavior to AppCompatTextView; the two-argument constructor lets layouts inflate it from
 * XML.
 */
package com.web.browser.ui.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView of the web view's error overlay (error_view).
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
