/*
 * Dagger factory for Retrofit: get() fetches the OkHttpClient and Gson from their providers and
 * passes them to ApiModule.provideRetrofitUpdate. Nothing is cached here, so each call builds
 * through the module again.
 */
package com.web.browser.di.modules;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class ApiModule_ProvideRetrofitUpdateFactory implements Factory<Retrofit> {
  private final ApiModule module;
  private final Provider<OkHttpClient> okHttpClientProvider;
  private final Provider<Gson> gsonProvider;

  private ApiModule_ProvideRetrofitUpdateFactory(
      ApiModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    assert module != null;
    this.module = module;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // The client is fetched before Gson, matching the module method's parameter order; a null
    // result throws NullPointerException.
    return Preconditions.checkNotNull(
        module.provideRetrofitUpdate(okHttpClientProvider.get(), gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Retrofit> create(
      ApiModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    return new ApiModule_ProvideRetrofitUpdateFactory(module, okHttpClientProvider, gsonProvider);
  }
}
