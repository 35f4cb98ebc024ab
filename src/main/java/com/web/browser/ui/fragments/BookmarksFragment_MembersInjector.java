/*
 * Supplies a BookmarksFragment with its four dependencies. The constructor is private, so create
 * is the only way to build the injector. It keeps one Provider per dependency, and on every call
 * injectMembers asks each provider for a value and writes it into the fragment's matching field.
 */
package com.web.browser.ui.fragments;

import com.web.browser.db.DBStorage;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.DialogManager;
import com.web.browser.managers.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BookmarksFragment_MembersInjector implements MembersInjector<BookmarksFragment> {
  private final Provider<DBStorage> dbStorageProvider;

  private final Provider<DialogManager> dialogManagerProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<ImageLoader> imageLoaderProvider;

  private BookmarksFragment_MembersInjector(
      Provider<DBStorage> dbStorageProvider,
      Provider<DialogManager> dialogManagerProvider,
      Provider<Analytics> analyticsProvider,
      Provider<ImageLoader> imageLoaderProvider) {
    // These null checks run only when Java assertions are enabled; otherwise a null provider is
    // stored as is.
    assert dbStorageProvider != null;
    this.dbStorageProvider = dbStorageProvider;
    assert dialogManagerProvider != null;
    this.dialogManagerProvider = dialogManagerProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert imageLoaderProvider != null;
    this.imageLoaderProvider = imageLoaderProvider;
  }

  @Override
  public void injectMembers(BookmarksFragment instance) {
    // A null fragment is rejected with NullPointerException before any provider is asked for a
    // value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dbStorage = dbStorageProvider.get();
    instance.dialogManager = dialogManagerProvider.get();
    instance.analytics = analyticsProvider.get();
    instance.imageLoader = imageLoaderProvider.get();
  }

  public static MembersInjector<BookmarksFragment> create(
      Provider<DBStorage> dbStorageProvider,
      Provider<DialogManager> dialogManagerProvider,
      Provider<Analytics> analyticsProvider,
      Provider<ImageLoader> imageLoaderProvider) {
    return new BookmarksFragment_MembersInjector(
        dbStorageProvider, dialogManagerProvider, analyticsProvider, imageLoaderProvider);
  }
}
