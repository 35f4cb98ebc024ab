/*
 * Supplies a TabsManager by handing storage, session, history and preferences objects from four
 * providers to the static DataModule.provideTabsManager. Instances come only through create(),
 * which passes its arguments straight to the private constructor. Each get() asks every provider
 * anew and stores nothing. A null from the module method is turned into a NullPointerException
 * carrying the message shown.
 */
package com.web.browser.di.modules;

import com.web.browser.db.DBStorage;
import com.web.browser.managers.HistoryManager;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.SessionManager;
import com.web.browser.managers.TabsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideTabsManagerFactory implements Factory<TabsManager> {
  private final DataModule module;
  private final Provider<DBStorage> storageProvider;
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<HistoryManager> historyManagerProvider;
  private final Provider<Preferences> preferencesProvider;

  private DataModule_ProvideTabsManagerFactory(
      DataModule module,
      Provider<DBStorage> storageProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<HistoryManager> historyManagerProvider,
      Provider<Preferences> preferencesProvider) {
    // Checked only with assertions enabled; without them a null provider is stored and fails
    // later, when get() calls it.
    assert module != null;
    this.module = module;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert historyManagerProvider != null;
    this.historyManagerProvider = historyManagerProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public TabsManager get() {
    // Java evaluates arguments left to right, so the providers are asked in the order storage,
    // session, history, preferences; any provider that builds its object on demand does so in that
    // order.
    return Preconditions.checkNotNull(
        DataModule.provideTabsManager(
            storageProvider.get(),
            sessionManagerProvider.get(),
            historyManagerProvider.get(),
            preferencesProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TabsManager> create(
      DataModule module,
      Provider<DBStorage> storageProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<HistoryManager> historyManagerProvider,
      Provider<Preferences> preferencesProvider) {
    return new DataModule_ProvideTabsManagerFactory(
        module, storageProvider, sessionManagerProvider, historyManagerProvider, preferencesProvider);
  }
}
