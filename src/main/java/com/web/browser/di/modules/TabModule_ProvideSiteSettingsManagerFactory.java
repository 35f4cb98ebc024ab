/*
 * Supplies the WebPermissionManager by passing DBStorage and DialogManager from their providers
 * into the static TabModule.provideWebPermissionManager. Instances are built only by create().
 * get() asks both providers and the module method again on every call, and a null result is
 * rejected with a NullPointerException.
 */
package com.web.browser.di.modules;

import com.web.browser.db.DBStorage;
import com.web.browser.managers.DialogManager;
import com.web.browser.managers.WebPermissionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The site-settings manager is the WebPermissionManager; the module method is provideWebPermissionManager.
 */
public final class TabModule_ProvideSiteSettingsManagerFactory implements Factory<WebPermissionManager> {
  private final TabModule module;
  private final Provider<DBStorage> storageProvider;
  private final Provider<DialogManager> dialogManagerProvider;

  private TabModule_ProvideSiteSettingsManagerFactory(
      TabModule module,
      Provider<DBStorage> storageProvider,
      Provider<DialogManager> dialogManagerProvider) {
    assert module != null;
    this.module = module;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
    assert dialogManagerProvider != null;
    this.dialogManagerProvider = dialogManagerProvider;
  }

  @Override
  public WebPermissionManager get() {
    // Storage is requested before the dialog manager, because Java evaluates arguments left to
    // right.
    return Preconditions.checkNotNull(
        TabModule.provideWebPermissionManager(
            storageProvider.get(),
            dialogManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<WebPermissionManager> create(
      TabModule module,
      Provider<DBStorage> storageProvider,
      Provider<DialogManager> dialogManagerProvider) {
    return new TabModule_ProvideSiteSettingsManagerFactory(
        module, storageProvider, dialogManagerProvider);
  }
}
