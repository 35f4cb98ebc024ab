/*
 * Supplies an AdBlocker by passing Preferences, DBStorage and Analytics from their providers into
 * the static TabModule.provideAdBlocker. Callers obtain the factory through create(). get() keeps
 * no state, so each call asks all three providers and the module method again. A null result ends
 * in a NullPointerException.
 */
package com.web.browser.di.modules;

import com.web.browser.db.DBStorage;
import com.web.browser.managers.AdBlocker;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TabModule_ProvideAdBlockerFactory implements Factory<AdBlocker> {
  private final TabModule module;
  private final Provider<Preferences> preferencesProvider;
  private final Provider<DBStorage> storageProvider;
  private final Provider<Analytics> analyticsProvider;

  private TabModule_ProvideAdBlockerFactory(
      TabModule module,
      Provider<Preferences> preferencesProvider,
      Provider<DBStorage> storageProvider,
      Provider<Analytics> analyticsProvider) {
    assert module != null;
    this.module = module;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public AdBlocker get() {
    // Arguments are evaluated left to right, so preferences is requested before storage and
    // analytics; the order matters only if a provider does work when asked.
    return Preconditions.checkNotNull(
        TabModule.provideAdBlocker(
            preferencesProvider.get(),
            storageProvider.get(),
            analyticsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AdBlocker> create(
      TabModule module,
      Provider<Preferences> preferencesProvider,
      Provider<DBStorage> storageProvider,
      Provider<Analytics> analyticsProvider) {
    return new TabModule_ProvideAdBlockerFactory(
        module, preferencesProvider, storageProvider, analyticsProvider);
  }
}
