/*
 * Links the view binding library to BaseReportFragment: bind returns the binding object whose
 * unbind later clears the fragment's views.
 */
package com.web.browser.ui.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BaseReportFragment_ViewBinder implements ViewBinder<BaseReportFragment> {
  @Override
  public Unbinder bind(Finder finder, BaseReportFragment target, Object source) {
    return new BaseReportFragment_ViewBinding<>(target, finder, source);
  }
}
