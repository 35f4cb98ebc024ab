/*
 * Dagger factory for HistoryManager: get() fetches a DBStorage and a WebPermissionManager from
 * their providers and passes them to the static DataModule.provideHistoryManager. The stored
 * module instance is not used.
 */
package com.web.browser.di.modules;

import com.web.browser.db.DBStorage;
import com.web.browser.managers.HistoryManager;
import com.web.browser.managers.WebPermissionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideHistoryManagerFactory implements Factory<HistoryManager> {
  private final DataModule module;
  private final Provider<DBStorage> storageProvider;
  private final Provider<WebPermissionManager> webPermissionManagerProvider;

  private DataModule_ProvideHistoryManagerFactory(
      DataModule module,
      Provider<DBStorage> storageProvider,
      Provider<WebPermissionManager> webPermissionManagerProvider) {
    assert module != null;
    this.module = module;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
    assert webPermissionManagerProvider != null;
    this.webPermissionManagerProvider = webPermissionManagerProvider;
  }

  @Override
  public HistoryManager get() {
    // Storage is fetched before the permission manager, in the method's parameter order; a null
    // result throws NullPointerException.
    return Preconditions.checkNotNull(
        DataModule.provideHistoryManager(
            storageProvider.get(),
            webPermissionManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HistoryManager> create(
      DataModule module,
      Provider<DBStorage> storageProvider,
      Provider<WebPermissionManager> webPermissionManagerProvider) {
    return new DataModule_ProvideHistoryManagerFactory(
        module, storageProvider, webPermissionManagerProvider);
  }
}
