/*
 * Dagger factory for Preferences: get() fetches the Application and passes it to the static
 * DataModule.providePreferences, so the stored module instance is not used.
 */
package com.web.browser.di.modules;

import android.app.Application;

import com.web.browser.managers.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvidePreferencesFactory implements Factory<Preferences> {
  private final DataModule module;
  private final Provider<Application> applicationProvider;

  private DataModule_ProvidePreferencesFactory(DataModule module, Provider<Application> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Preferences get() {
    // A null from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        DataModule.providePreferences(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Preferences> create(DataModule module, Provider<Application> applicationProvider) {
    return new DataModule_ProvidePreferencesFactory(module, applicationProvider);
  }
}
