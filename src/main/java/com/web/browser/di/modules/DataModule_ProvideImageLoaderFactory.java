/*
 * Dagger factory for ImageLoader: get() fetches the Application and passes it to the static
 * DataModule.provideImageLoader, so the stored module instance is not used.
 */
package com.web.browser.di.modules;

import android.app.Application;

import com.web.browser.managers.ImageLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideImageLoaderFactory implements Factory<ImageLoader> {
  private final DataModule module;
  private final Provider<Application> applicationProvider;

  private DataModule_ProvideImageLoaderFactory(DataModule module, Provider<Application> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ImageLoader get() {
    // A null from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        DataModule.provideImageLoader(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ImageLoader> create(DataModule module, Provider<Application> applicationProvider) {
    return new DataModule_ProvideImageLoaderFactory(module, applicationProvider);
  }
}
