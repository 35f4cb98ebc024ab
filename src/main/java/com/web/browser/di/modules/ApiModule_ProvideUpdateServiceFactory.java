/*
 * Dagger factory for ApiRestInterface: get() fetches a Retrofit from its provider and hands it to
 * ApiModule.provideUpdateService, which creates the interface. Each call repeats this.
 */
package com.web.browser.di.modules;

import com.web.browser.network.ApiRestInterface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiModule_ProvideUpdateServiceFactory implements Factory<ApiRestInterface> {
  private final ApiModule module;
  private final Provider<Retrofit> retrofitProvider;

  private ApiModule_ProvideUpdateServiceFactory(ApiModule module, Provider<Retrofit> retrofitProvider) {
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiRestInterface get() {
    // A null from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideUpdateService(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ApiRestInterface> create(ApiModule module, Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideUpdateServiceFactory(module, retrofitProvider);
  }
}
