/*
 * Adapts DataModule.provideAnalytics to the Factory interface. Each get() fetches a SessionManager
 * from its provider and passes it to the static method, keeping no result between calls.
 */
package com.web.browser.di.modules;

import com.web.browser.managers.Analytics;
import com.web.browser.managers.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideAnalyticsFactory implements Factory<Analytics> {
  private final DataModule module;
  private final Provider<SessionManager> sessionManagerProvider;

  private DataModule_ProvideAnalyticsFactory(
      DataModule module, Provider<SessionManager> sessionManagerProvider) {
    assert module != null;
    this.module = module;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public Analytics get() {
    // Dagger's Preconditions turns a null from the provider method into a NullPointerException
    // with this message instead of returning null.
    return Preconditions.checkNotNull(
        DataModule.provideAnalytics(sessionManagerProvider.get()),
         "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Analytics> create(
      DataModule module, Provider<SessionManager> sessionManagerProvider) {
    return new DataModule_ProvideAnalyticsFactory(module, sessionManagerProvider);
  }
}
