/*
 * Builds the web view client by passing the AdBlocker and DialogManager from their providers into
 * TabModule.provideCustomWebViewClient. The factory is created through create() and holds only the
 * module and the two providers.
 */
package com.web.browser.di.modules;

import com.web.browser.components.CustomWebViewClient;
import com.web.browser.managers.AdBlocker;
import com.web.browser.managers.DialogManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Despite its name this supplies the CustomWebViewClient, through provideCustomWebViewClient.
 */
public final class TabModule_ProvideApplicationFactory implements Factory<CustomWebViewClient> {
  private final TabModule module;
  private final Provider<AdBlocker> adBlockerProvider;
  private final Provider<DialogManager> dialogManagerProvider;

  private TabModule_ProvideApplicationFactory(
      TabModule module,
      Provider<AdBlocker> adBlockerProvider,
      Provider<DialogManager> dialogManagerProvider) {
    assert module != null;
    this.module = module;
    assert adBlockerProvider != null;
    this.adBlockerProvider = adBlockerProvider;
    assert dialogManagerProvider != null;
    this.dialogManagerProvider = dialogManagerProvider;
  }

  @Override
  public CustomWebViewClient get() {
    // A fresh request goes to both providers on every call, so whether two clients share an
    // AdBlocker or DialogManager depends on how those providers are bound, not on this class.
    return Preconditions.checkNotNull(
        TabModule.provideCustomWebViewClient(
            adBlockerProvider.get(),
            dialogManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CustomWebViewClient> create(
      TabModule module,
      Provider<AdBlocker> adBlockerProvider,
      Provider<DialogManager> dialogManagerProvider) {
    return new TabModule_ProvideApplicationFactory(
        module, adBlockerProvider, dialogManagerProvider);
  }
}
