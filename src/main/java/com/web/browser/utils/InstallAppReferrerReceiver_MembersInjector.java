/*
 * Fills an InstallAppReferrerReceiver with analytics, preferences, session manager and API
 * service. create wraps one Provider for each, and injectMembers writes a fresh get() result into
 * each of the receiver's fields. The receiver must be filled before it uses any of them.
 */
package com.web.browser.utils;

import com.web.browser.managers.Analytics;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.SessionManager;
import com.web.browser.network.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InstallAppReferrerReceiver_MembersInjector
    implements MembersInjector<InstallAppReferrerReceiver> {
  /**
   * These providers match, in order, the four parameters of create and the four fields set in
   * injectMembers.
   */
  private final Provider<Analytics> analyticsProvider;
  private final Provider<Preferences> preferencesProvider;
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<ApiService> apiServiceProvider;

  private InstallAppReferrerReceiver_MembersInjector(
      Provider<Analytics> analyticsProvider,
      Provider<Preferences> preferencesProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<ApiService> apiServiceProvider) {
    // These are assertions, so the null checks vanish when the VM runs without assertions enabled.
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<InstallAppReferrerReceiver> create(
      Provider<Analytics> analyticsProvider,
      Provider<Preferences> preferencesProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<ApiService> apiServiceProvider) {
    // The providers are passed in the same positional order the private constructor expects.
    return new InstallAppReferrerReceiver_MembersInjector(
        analyticsProvider, preferencesProvider, sessionManagerProvider, apiServiceProvider);
  }

  @Override
  public void injectMembers(InstallAppReferrerReceiver instance) {
    // A null receiver fails fast, before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Every call asks all four providers again, so filling the same receiver twice overwrites its
    // earlier values.
    instance.analytics = analyticsProvider.get();
    instance.preferences = preferencesProvider.get();
    instance.sessionManager = sessionManagerProvider.get();
    instance.apiService = apiServiceProvider.get();
  }
}
