/*
 * Supplies a SchemeManager by passing the SessionManager and DialogManager from their providers
 * into the static DataModule.provideSchemeManager. The class is reached only through create().
 * get() stores nothing and repeats both provider calls and the module call every time.
 */
package com.web.browser.di.modules;

import com.web.browser.managers.DialogManager;
import com.web.browser.managers.SchemeManager;
import com.web.browser.managers.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The module method is provideSchemeManager.
 */
public final class DataModule_ProviderSchemeManagerFactory implements Factory<SchemeManager> {
  private final DataModule module;
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<DialogManager> dialogManagerProvider;

  private DataModule_ProviderSchemeManagerFactory(
      DataModule module,
      Provider<SessionManager> sessionManagerProvider,
      Provider<DialogManager> dialogManagerProvider) {
    assert module != null;
    this.module = module;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert dialogManagerProvider != null;
    this.dialogManagerProvider = dialogManagerProvider;
  }

  @Override
  public SchemeManager get() {
    // checkNotNull makes a null from provideSchemeManager fail here with a NullPointerException,
    // rather than later in whatever code uses the injected manager.
    return Preconditions.checkNotNull(
        DataModule.provideSchemeManager(
            sessionManagerProvider.get(),
            dialogManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SchemeManager> create(
      DataModule module,
      Provider<SessionManager> sessionManagerProvider,
      Provider<DialogManager> dialogManagerProvider) {
    return new DataModule_ProviderSchemeManagerFactory(
        module, sessionManagerProvider, dialogManagerProvider);
  }
}
