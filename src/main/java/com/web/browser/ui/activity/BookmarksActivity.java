/*
 * Shows the bookmarks fragment as the single fragment of the shared host layout.
 */
package com.web.browser.ui.activity;

import android.support.v4.app.Fragment;

import com.web.browser.ui.fragments.BookmarksFragment;

public class BookmarksActivity extends BaseSingleFragmentActivity {
    @Override
    protected final Fragment createFragment() {
        return BookmarksFragment.newInstance();
    }
}
