package com.web.browser.ui.fragments;

import android.support.v7.widget.AppCompatSpinner;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import iron.web.jalepano.browser.R;

public class BaseReportFragment_ViewBinding<T extends BaseReportFragment> implements Unbinder {
  protected T target;

  public BaseReportFragment_ViewBinding(T target, Finder finder, Object source) {
    super();
    this.target = target;
    target.reasonSpinner = finder.findRequiredViewAsType(source, R.id.report_reason, "field 'reasonSpinner'", AppCompatSpinner.class);
    target.description = finder.findRequiredViewAsType(source, R.id.report_description, "field 'description'", TextView.class);
    target.details = finder.findRequiredViewAsType(source, R.id.report_details, "field 'details'", EditText.class);
    target.reportButton = finder.findRequiredView(source, R.id.report_send_btn, "field 'reportButton'");
    target.link = finder.findRequiredViewAsType(source, R.id.report_link, "field 'link'", EditText.class);
  }

  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is set to null at the end of the first.
    if(target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.reasonSpinner = null;
    target.description = null;
    target.details = null;
    target.reportButton = null;
    target.link = null;
    this.target = null;
  }

}
