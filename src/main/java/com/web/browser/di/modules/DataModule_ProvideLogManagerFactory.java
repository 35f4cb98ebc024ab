/*
 * Dagger factory for LogsHolder: get() fetches a SessionManager and Preferences from their
 * providers and passes them to the static DataModule.provideLogsHolder. The stored module is kept
 * but not read.
 */
package com.web.browser.di.modules;

import com.web.browser.managers.LogsHolder;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The log manager is the LogsHolder; the module method is provideLogsHolder.
 */
public final class DataModule_ProvideLogManagerFactory implements Factory<LogsHolder> {
  private final DataModule module;
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<Preferences> preferencesProvider;

  private DataModule_ProvideLogManagerFactory(
      DataModule module,
      Provider<SessionManager> sessionManagerProvider,
      Provider<Preferences> preferencesProvider) {
    assert module != null;
    this.module = module;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public LogsHolder get() {
    // The session manager comes first here; DataModule_ProvideSearchManagerFactory takes the same
    // two types in the opposite order.
    return Preconditions.checkNotNull(
        DataModule.provideLogsHolder(sessionManagerProvider.get(), preferencesProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LogsHolder> create(
      DataModule module,
      Provider<SessionManager> sessionManagerProvider,
      Provider<Preferences> preferencesProvider) {
    return new DataModule_ProvideLogManagerFactory(
        module, sessionManagerProvider, preferencesProvider);
  }
}
