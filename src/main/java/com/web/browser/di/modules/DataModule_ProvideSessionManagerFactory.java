/*
 * Dagger factory for SessionManager: get() fetches a DBStorage and Preferences from their
 * providers and passes them to the static DataModule.provideSessionManager. The stored module is
 * kept but not read.
 */
package com.web.browser.di.modules;

import com.web.browser.db.DBStorage;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideSessionManagerFactory implements Factory<SessionManager> {
  private final DataModule module;
  private final Provider<DBStorage> storageProvider;
  private final Provider<Preferences> preferencesProvider;

  private DataModule_ProvideSessionManagerFactory(
      DataModule module,
      Provider<DBStorage> storageProvider,
      Provider<Preferences> preferencesProvider) {
    assert module != null;
    this.module = module;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public SessionManager get() {
    // Storage is fetched before preferences, in the method's parameter order; a null result throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        DataModule.provideSessionManager(storageProvider.get(), preferencesProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SessionManager> create(
      DataModule module,
      Provider<DBStorage> storageProvider,
      Provider<Preferences> preferencesProvider) {
    return new DataModule_ProvideSessionManagerFactory(
        module, storageProvider, preferencesProvider);
  }
}
