/*
 * Dagger factory for ActivityMediator. The module's provider method is static, so get() never uses
 * the stored module instance.
 */
package com.web.browser.di.modules;

import com.web.browser.managers.ActivityMediator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataModule_ProvideActivityMediatorFactory implements Factory<ActivityMediator> {
  private final DataModule module;

  private DataModule_ProvideActivityMediatorFactory(DataModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ActivityMediator get() {
    // Calls the static method directly; a null result throws NullPointerException.
    return Preconditions.checkNotNull(
        DataModule.provideActivityMediator(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ActivityMediator> create(DataModule module) {
    return new DataModule_ProvideActivityMediatorFactory(module);
  }
}
