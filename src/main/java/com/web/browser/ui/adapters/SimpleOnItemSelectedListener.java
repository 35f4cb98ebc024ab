/*
 * Abstract though it has no abstract methods, so it is used through a subclass. Both AdapterView
 * callbacks are empty, and any callback left alone does nothing.
 */
package com.web.browser.ui.adapters;

import android.view.View;
import android.widget.AdapterView;

/**
 * OnItemSelectedListener with empty callbacks, so users override only what they need.
 */
public abstract class SimpleOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
