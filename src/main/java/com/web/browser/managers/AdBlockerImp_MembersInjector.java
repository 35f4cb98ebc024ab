/*
 * Fills the reportManager field of an already-constructed AdBlockerImp from the given provider.
 */
package com.web.browser.managers;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AdBlockerImp_MembersInjector implements MembersInjector<AdBlockerImp> {
  private final Provider<ReportManager> reportManagerProvider;

  private AdBlockerImp_MembersInjector(Provider<ReportManager> reportManagerProvider) {
    assert reportManagerProvider != null;
    this.reportManagerProvider = reportManagerProvider;
  }

  public static MembersInjector<AdBlockerImp> create(Provider<ReportManager> reportManagerProvider) {
    return new AdBlockerImp_MembersInjector(reportManagerProvider);
  }

  @Override
  public void injectMembers(AdBlockerImp instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The field is written directly after construction, so it must stay visible to this package,
    // and code running in the AdBlockerImp constructor still sees it null.
    instance.reportManager = reportManagerProvider.get();
  }
}
