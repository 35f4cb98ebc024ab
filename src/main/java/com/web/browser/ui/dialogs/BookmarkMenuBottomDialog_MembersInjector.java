/*
 * Assigns the single @Inject field of BookmarkMenuBottomDialog. create keeps one provider, and
 * each injectMembers call stores that provider's get() result in the dialog's searchManager.
 */
package com.web.browser.ui.dialogs;

import com.web.browser.managers.SearchManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BookmarkMenuBottomDialog_MembersInjector
    implements MembersInjector<BookmarkMenuBottomDialog> {
  private final Provider<SearchManager> searchManagerProvider;

  private BookmarkMenuBottomDialog_MembersInjector(
      Provider<SearchManager> searchManagerProvider) {
    // Checked only when assertions are enabled; a null provider otherwise fails inside
    // injectMembers.
    assert searchManagerProvider != null;
    this.searchManagerProvider = searchManagerProvider;
  }

  public static MembersInjector<BookmarkMenuBottomDialog> create(
      Provider<SearchManager> searchManagerProvider) {
    return new BookmarkMenuBottomDialog_MembersInjector(searchManagerProvider);
  }

  @Override
  public void injectMembers(BookmarkMenuBottomDialog instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Shared or new instance depends on the provider's binding.
    instance.searchManager = searchManagerProvider.get();
  }
}
