/*
 * Fills the reportFragment field of a ReportActivity from a Dagger provider. create wraps the
 * provider, and injectMembers must be given a non-null activity.
 */
package com.web.browser.ui.activity;

import com.web.browser.ui.fragments.BaseReportFragment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportActivity_MembersInjector implements MembersInjector<ReportActivity> {
  private final Provider<BaseReportFragment> reportFragmentProvider;

  private ReportActivity_MembersInjector(
      Provider<BaseReportFragment> reportFragmentProvider) {
    assert reportFragmentProvider != null;
    this.reportFragmentProvider = reportFragmentProvider;
  }

  public static MembersInjector<ReportActivity> create(
      Provider<BaseReportFragment> reportFragmentProvider) {
    return new ReportActivity_MembersInjector(reportFragmentProvider);
  }

  @Override
  public void injectMembers(ReportActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on every injection, so each call stores whatever it hands out at that
    // moment.
    instance.reportFragment = reportFragmentProvider.get();
  }
}
