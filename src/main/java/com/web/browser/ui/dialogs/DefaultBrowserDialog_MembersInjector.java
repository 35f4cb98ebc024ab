/*
 * Fills the three injected fields of a DefaultBrowserDialog from providers handed to the static
 * create factory, the only way to build one since the constructor is private. injectMembers takes
 * one value from each provider per call, in the order analytics, session manager, preferences.
 */
package com.web.browser.ui.dialogs;

import com.web.browser.managers.Analytics;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.SessionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DefaultBrowserDialog_MembersInjector implements MembersInjector<DefaultBrowserDialog> {
  private final Provider<Analytics> analyticsProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<Preferences> preferencesProvider;

  @Override
  public void injectMembers(DefaultBrowserDialog instance) {
    // A null target fails here with an explicit message, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.analytics = analyticsProvider.get();
    instance.sessionManager = sessionManagerProvider.get();
    instance.preferences = preferencesProvider.get();
  }

  public static MembersInjector<DefaultBrowserDialog> create(
      Provider<Analytics> analyticsProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<Preferences> preferencesProvider) {
    return new DefaultBrowserDialog_MembersInjector(
        analyticsProvider, sessionManagerProvider, preferencesProvider);
  }

  private DefaultBrowserDialog_MembersInjector(
      Provider<Analytics> analyticsProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<Preferences> preferencesProvider) {
    // These null checks run only when Java assertions are enabled; otherwise a null provider is
    // stored and fails later on get.
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }
}
