/*
 * Sets App's two injected fields from providers; the dependency graph creates it through create
 * and calls injectMembers once the App exists. Each injectMembers call asks each provider for a
 * fresh value, so whether the same object comes back each time depends on the provider. A null App
 * is rejected with a NullPointerException before any field is touched.
 */
package com.web.browser;

import com.web.browser.managers.AppRefocusManager;
import com.web.browser.managers.Preferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class App_MembersInjector implements MembersInjector<App> {
  private final Provider<AppRefocusManager> refocusManagerProvider;
  private final Provider<Preferences> preferencesProvider;

  private App_MembersInjector(
      Provider<AppRefocusManager> refocusManagerProvider,
      Provider<Preferences> preferencesProvider) {
    assert refocusManagerProvider != null;
    this.refocusManagerProvider = refocusManagerProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<App> create(Provider<AppRefocusManager> refocusManagerProvider, Provider<Preferences> preferencesProvider) {
      return new App_MembersInjector(refocusManagerProvider, preferencesProvider);
  }

  @Override
  public void injectMembers(App instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  instance.refocusManager = refocusManagerProvider.get();
    instance.preferences = preferencesProvider.get();
  }

}
