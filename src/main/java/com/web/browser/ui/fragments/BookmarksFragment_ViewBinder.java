/*
 * Links the view binding library to BookmarksFragment: bind returns the object that later releases
 * its views.
 */
package com.web.browser.ui.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BookmarksFragment_ViewBinder implements ViewBinder<BookmarksFragment> {
  @Override
  public Unbinder bind(Finder finder, BookmarksFragment target, Object source) {
    return new BookmarksFragment_ViewBinding<>(target, finder, source);
  }
}
