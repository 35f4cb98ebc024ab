/*
 * Supplies the UpdateTaskManager by passing the AdBlocker from its provider into the static
 * TabModule.provideUpdateTaskManager, with a null check on the result.
 */
package com.web.browser.di.modules;

import com.web.browser.managers.AdBlocker;
import com.web.browser.managers.UpdateTaskManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TabModule_ProvideUpdateTaskManagerFactory implements Factory<UpdateTaskManager> {
  private final TabModule module;
  private final Provider<AdBlocker> adBlockerProvider;

  private TabModule_ProvideUpdateTaskManagerFactory(TabModule module, Provider<AdBlocker> adBlockerProvider) {
    assert module != null;
    this.module = module;
    assert adBlockerProvider != null;
    this.adBlockerProvider = adBlockerProvider;
  }

  @Override
  public UpdateTaskManager get() {
    // Every get() asks for the AdBlocker anew and builds a new result through the module method;
    // no manager is cached in this class.
    return Preconditions.checkNotNull(
        TabModule.provideUpdateTaskManager(adBlockerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UpdateTaskManager> create(TabModule module, Provider<AdBlocker> adBlockerProvider) {
    return new TabModule_ProvideUpdateTaskManagerFactory(module, adBlockerProvider);
  }
}
