/*
 * Binds the recycler view of a BaseRecyclerListFragment subclass when constructed and clears that
 * field again on unbind.
 */
package com.web.browser.ui.fragments;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import iron.web.jalepano.browser.R;

public class BaseRecyclerListFragment_ViewBinding<T extends BaseRecyclerListFragment> implements Unbinder {
  protected T target;

  public BaseRecyclerListFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    // Throws if the source has no recycler_view or that view is not a RecyclerView.
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    this.target = null;
  }
}
