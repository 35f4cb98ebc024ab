/*
 * Dagger members injector that sets DownloadService's single apiService field from its provider on
 * each injectMembers call.
 */
package com.web.browser.services;

import com.web.browser.network.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadService_MembersInjector implements MembersInjector<DownloadService> {
  private final Provider<ApiService> apiServiceProvider;

  private DownloadService_MembersInjector(Provider<ApiService> apiServiceProvider) {
    // Checked only when Java assertions are enabled.
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<DownloadService> create(Provider<ApiService> apiServiceProvider) {
    return new DownloadService_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(DownloadService instance) {
    // A null service fails here, before the provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiService = apiServiceProvider.get();
  }
}
