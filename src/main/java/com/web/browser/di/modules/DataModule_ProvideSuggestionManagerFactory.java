/*
 * Supplies a SuggestionManager on demand by passing the ApiService and SearchManager from their
 * providers into the static DataModule.provideSuggestionManager. The constructor is private, so
 * instances come only from create(). get() keeps nothing between calls: each call asks both
 * providers and the module method again, and a null result ends in a NullPointerException carrying
 * the message shown.
 */
package com.web.browser.di.modules;

import com.web.browser.managers.SearchManager;
import com.web.browser.managers.SuggestionManager;
import com.web.browser.network.ApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideSuggestionManagerFactory implements Factory<SuggestionManager> {
  private final DataModule module;
  private final Provider<ApiService> apiServiceProvider;
  private final Provider<SearchManager> searchManagerProvider;

  private DataModule_ProvideSuggestionManagerFactory(
      DataModule module,
      Provider<ApiService> apiServiceProvider,
      Provider<SearchManager> searchManagerProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider shows up as a
    // NullPointerException on the first get().
    assert module != null;
    this.module = module;
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert searchManagerProvider != null;
    this.searchManagerProvider = searchManagerProvider;
  }

  @Override
  public SuggestionManager get() {
    return Preconditions.checkNotNull(
        DataModule.provideSuggestionManager(
            apiServiceProvider.get(),
            searchManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SuggestionManager> create(
      DataModule module,
      Provider<ApiService> apiServiceProvider,
      Provider<SearchManager> searchManagerProvider) {
    return new DataModule_ProvideSuggestionManagerFactory(
        module, apiServiceProvider, searchManagerProvider);
  }
}
