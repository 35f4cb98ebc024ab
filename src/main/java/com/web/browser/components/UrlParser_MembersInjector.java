/*
 * Dagger members injector for UrlParser: it holds the two providers and, in injectMembers, fills
 * the package-visible searchManager and schemeManager fields from them.
 */
package com.web.browser.components;

import com.web.browser.managers.SchemeManager;
import com.web.browser.managers.SearchManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UrlParser_MembersInjector implements MembersInjector<UrlParser> {
  private final Provider<SearchManager> searchManagerProvider;
  private final Provider<SchemeManager> schemeManagerProvider;

  private UrlParser_MembersInjector(
      Provider<SearchManager> searchManagerProvider,
      Provider<SchemeManager> schemeManagerProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider shows up later
    // as a NullPointerException in injectMembers.
    assert searchManagerProvider != null;
    this.searchManagerProvider = searchManagerProvider;
    assert schemeManagerProvider != null;
    this.schemeManagerProvider = schemeManagerProvider;
  }

  public static MembersInjector<UrlParser> create(
      Provider<SearchManager> searchManagerProvider,
      Provider<SchemeManager> schemeManagerProvider) {
    return new UrlParser_MembersInjector(searchManagerProvider, schemeManagerProvider);
  }

  @Override
  public void injectMembers(UrlParser instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection asks the provider again; whether the instance is shared depends on the
    // provider's scope.
    instance.searchManager = searchManagerProvider.get();
    instance.schemeManager = schemeManagerProvider.get();
  }
}
