/*
 * Fills the five view fields of a BaseReportFragment from a view source by resource id, and clears
 * them again on unbind. Each lookup is required and, except for the send button, is checked
 * against the expected view type; the field name is used in the failure message.
 */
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
    target.descriptionView = finder.findRequiredViewAsType(source, R.id.report_description, "field 'descriptionView'", TextView.class);
    target.detailsInput = finder.findRequiredViewAsType(source, R.id.report_details, "field 'detailsInput'", EditText.class);
    target.reportButton = finder.findRequiredView(source, R.id.report_send_btn, "field 'reportButton'");
    target.linkInput = finder.findRequiredViewAsType(source, R.id.report_link, "field 'linkInput'", EditText.class);
  }

  /**
   * Unbinding twice throws, because the first call drops the target reference. After unbind the
   * fragment's view fields are null and must not be used.
   */
  public void unbind() {
    T target = this.target;
    if(target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.reasonSpinner = null;
    target.descriptionView = null;
    target.detailsInput = null;
    target.reportButton = null;
    target.linkInput = null;
    this.target = null;
  }

}
