/*
 * Hosts one fragment, built by the subclass's createFragment, in a fixed container and shows
 * messages and download results as snackbars on that fragment's view. On recreation the fragment
 * is found by a tag built from the concrete class name, so the restored one is reused instead of a
 * second one being added.
 */
package com.web.browser.ui.activity;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.web.browser.managers.Analytics;
import com.web.browser.network.models.DownloadData;

import iron.web.jalepano.browser.R;

public abstract class BaseSingleFragmentActivity<T extends Fragment> extends BaseActivity {

    protected T fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = (T) fragmentManager.findFragmentByTag(getFragmentTag());

        if (null == fragment) {
            fragment = createFragment();
            // Only a newly created fragment is added; a restored one is already in the container.
            fragmentManager.beginTransaction().add(R.id.fragment_container, fragment, getFragmentTag()).commit();
        }
    }

    protected abstract T createFragment();

    private String getFragmentTag() {
        return getClass().getSimpleName() +  "_single_fragment_tag";
    }

    @Override
    public final void showMessage(String message, boolean withAction) {
        // Always uses LENGTH_LONG; withAction is not read, so there is no action button.
        Snackbar.make(fragment.getView(), message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public final void showDownloadResult(boolean isSuccess, DownloadData data, Analytics analytics) {
        // When the fragment is not added, no snackbar appears and the result is dropped.
        if (fragment.isAdded())
            showDownloadSnackbar(fragment.getView(), isSuccess, data, analytics);
    }
}
