/*
 * Hosts the settings fragment with an up arrow and the settings title; the result is set to
 * RESULT_OK on every creation, whatever the user does afterwards.
 */
package com.web.browser.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.web.browser.ui.fragments.SettingsFragment;

import iron.web.jalepano.browser.R;

public class SettingsActivity extends BaseSingleFragmentActivity {
    @Override
    protected final Fragment createFragment() {
        return SettingsFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar supportActionBar = getSupportActionBar();
        if (null != supportActionBar) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.settings);
        setResult(RESULT_OK);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The toolbar up arrow behaves like the back button; other items go to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
