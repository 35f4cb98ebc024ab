/*
 * Base for fragments that install the host activity's toolbar as the action bar with an up arrow
 * and map that arrow to the activity's back handling; it also logs create and destroy under the
 * LIFECYCLE tag.
 */
package com.web.browser.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.web.browser.managers.Logger;
import com.web.browser.ui.activity.BaseActivity;

import iron.web.jalepano.browser.R;

public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onOptionsItemSelected below would not receive the home item.
        setHasOptionsMenu(true);

        Logger.debug("Create fragment: " + this.getClass().getSimpleName(), "LIFECYCLE");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires the host to be a BaseActivity whose layout has R.id.tool_bar; otherwise the
        // cast throws ClassCastException.
        Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.tool_bar);
        ((BaseActivity)getActivity()).setSupportActionBar(toolbar);
        ((BaseActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        Logger.debug("Destroy fragment: " + this.getClass().getSimpleName(), "LIFECYCLE");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result = false;

        // Any other item falls through to the default handling, whose result is returned.
        if (menuItem.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            result = true;
        }
        else {
            result = super.onOptionsItemSelected(menuItem);
        }

        return result;
    }
}
