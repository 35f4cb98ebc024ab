/*
 * Sets GcmHandleService's analytics field from a provider. Instances come only from create, and
 * injectMembers rejects a null target with NullPointerException. Each injection calls get once, so
 * whether services share one Analytics depends on the provider.
 */
package com.web.browser.services;

import com.web.browser.managers.Analytics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GcmHandleService_MembersInjector implements MembersInjector<GcmHandleService> {
  private final Provider<Analytics> analyticsProvider;

  @Override
  public final void injectMembers(GcmHandleService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    } else {
      // The field is written directly, which works because it is package-private in the same
      // package.
      instance.analytics = analyticsProvider.get();
    }
  }

  private GcmHandleService_MembersInjector(Provider<Analytics> analyticsProvider) {
    assert (analyticsProvider != null);
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<GcmHandleService> create(Provider<Analytics> analyticsProvider) {
    return new GcmHandleService_MembersInjector(analyticsProvider);
  }
}
