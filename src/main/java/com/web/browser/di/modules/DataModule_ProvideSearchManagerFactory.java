/*
 * Dagger factory for SearchManager: get() fetches Preferences and a SessionManager from their
 * providers and passes them to the static DataModule.provideSearchManager. The stored module is
 * kept but not read.
 */
package com.web.browser.di.modules;

import com.web.browser.managers.Preferences;
import com.web.browser.managers.SearchManager;
import com.web.browser.managers.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideSearchManagerFactory implements Factory<SearchManager> {
  private final DataModule module;
  private final Provider<Preferences> preferencesProvider;
  private final Provider<SessionManager> sessionManagerProvider;

  private DataModule_ProvideSearchManagerFactory(
      DataModule module,
      Provider<Preferences> preferencesProvider,
      Provider<SessionManager> sessionManagerProvider) {
    assert module != null;
    this.module = module;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public SearchManager get() {
    // Preferences come before the session manager here, the reverse of the LogsHolder factory, so
    // the two argument lists must not be copied between them.
    return Preconditions.checkNotNull(
        DataModule.provideSearchManager(preferencesProvider.get(), sessionManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SearchManager> create(
      DataModule module,
      Provider<Preferences> preferencesProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new DataModule_ProvideSearchManagerFactory(
        module, preferencesProvider, sessionManagerProvider);
  }
}
