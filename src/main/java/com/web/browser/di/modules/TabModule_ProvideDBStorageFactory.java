/*
 * Supplies DBStorage by resolving the Application and Preferences providers on each get() and
 * passing them to TabModule.provideDBStorage, which builds a BrowsingDBHelper. No instance is kept
 * here.
 */
package com.web.browser.di.modules;

import android.app.Application;

import com.web.browser.db.DBStorage;
import com.web.browser.managers.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TabModule_ProvideDBStorageFactory implements Factory<DBStorage> {
  private final TabModule module;
  private final Provider<Application> applicationProvider;
  private final Provider<Preferences> preferencesProvider;

  private TabModule_ProvideDBStorageFactory(
      TabModule module,
      Provider<Application> applicationProvider,
      Provider<Preferences> preferencesProvider) {
    // These checks run only when Java assertions are enabled, so they do not stop a null provider
    // otherwise.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public DBStorage get() {
    // Both providers are resolved before the module call. A null result triggers a
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        TabModule.provideDBStorage(applicationProvider.get(), preferencesProvider.get()),
         "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DBStorage> create(
      TabModule module,
      Provider<Application> applicationProvider,
      Provider<Preferences> preferencesProvider) {
    return new TabModule_ProvideDBStorageFactory(module, applicationProvider, preferencesProvider);
  }
}
