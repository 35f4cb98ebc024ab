/*
 * Dagger factory for ApiService: get() fetches the ApiRestInterface from its provider and passes
 * it to ApiModule.provideApiService. The factory keeps nothing between calls, so each get() runs
 * the module method again.
 */
package com.web.browser.di.modules;

import com.web.browser.network.ApiRestInterface;
import com.web.browser.network.ApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApiModule_ProvideApiServiceFactory implements Factory<ApiService> {
  private final ApiModule module;
  private final Provider<ApiRestInterface> apiRestInterfaceProvider;

  private ApiModule_ProvideApiServiceFactory(ApiModule module, Provider<ApiRestInterface> apiRestInterfaceProvider) {
    assert module != null;
    this.module = module;
    assert apiRestInterfaceProvider != null;
    this.apiRestInterfaceProvider = apiRestInterfaceProvider;
  }

  @Override
  public ApiService get() {
    // checkNotNull throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(
        module.provideApiService(apiRestInterfaceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The constructor is private, so this is the only way to make the factory.
   */
  public static Factory<ApiService> create(ApiModule module, Provider<ApiRestInterface> apiRestInterfaceProvider) {
    return new ApiModule_ProvideApiServiceFactory(module, apiRestInterfaceProvider);
  }
}
