/*
 * Fills a BookmarksFragment's list and empty-view fields by resource id from a view source, and
 * clears both on unbind. The list lookup also checks that the view is a RecyclerView.
 */
package com.web.browser.ui.fragments;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import iron.web.jalepano.browser.R;

public class BookmarksFragment_ViewBinding<T extends BookmarksFragment> implements Unbinder {
  protected T target;

  public BookmarksFragment_ViewBinding(T target, Finder finder, Object source) {
    super();
    this.target = target;
    target.bookmarksView = finder.findRequiredViewAsType(source, R.id.bookmark_list, "field \'bookmarksView\'", RecyclerView.class);
    target.emptyView = finder.findRequiredView(source, R.id.tabs_empty, "field \'emptyView\'");
  }

  /**
   * A second unbind throws IllegalStateException, because the first one clears the target.
   */
  public void unbind() {
    T target = this.target;
    if(target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.bookmarksView = null;
    target.emptyView = null;
    this.target = null;
  }
}
