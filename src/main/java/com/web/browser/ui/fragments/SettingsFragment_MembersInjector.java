/*
 * Dagger MembersInjector that fills a SettingsFragment from eleven providers. create is the only
 * way to get one: it passes the providers to the private constructor, which asserts and stores
 * them. Each injectMembers call asks every provider once and writes the result straight into the
 * matching fragment field. The provider decides whether get() returns a shared object or a new
 * one; this class keeps no other state.
 */
package com.web.browser.ui.fragments;

import com.web.browser.db.DBStorage;
import com.web.browser.managers.ActivityMediator;
import com.web.browser.managers.AdBlocker;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.DialogManager;
import com.web.browser.managers.HistoryManager;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.SearchManager;
import com.web.browser.managers.SessionManager;
import com.web.browser.managers.TabsManager;
import com.web.browser.managers.UpdateTaskManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the fields inherited from BaseSettingsFragment and the subclass's AdBlocker and
 * UpdateTaskManager.
 */
public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  /**
   * One provider per field, kept in the same order in which injectMembers assigns them.
   */
  private final Provider<SearchManager> searchManagerProvider;
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<DBStorage> dbStorageProvider;
  private final Provider<HistoryManager> historyManagerProvider;
  private final Provider<Analytics> analyticsProvider;
  private final Provider<DialogManager> dialogManagerProvider;
  private final Provider<TabsManager> tabsManagerProvider;
  private final Provider<Preferences> preferencesProvider;
  private final Provider<ActivityMediator> activityMediatorProvider;
  private final Provider<AdBlocker> adBlockerProvider;
  private final Provider<UpdateTaskManager> updateTaskManagerProvider;

  /**
   * Private, so instances come only from create.
   */
  private SettingsFragment_MembersInjector(
      Provider<SearchManager> searchManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<DBStorage> dbStorageProvider,
      Provider<HistoryManager> historyManagerProvider,
      Provider<Analytics> analyticsProvider,
      Provider<DialogManager> dialogManagerProvider,
      Provider<TabsManager> tabsManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<ActivityMediator> activityMediatorProvider,
      Provider<AdBlocker> adBlockerProvider,
      Provider<UpdateTaskManager> updateTaskManagerProvider) {
    // assert is checked only when Java assertions are enabled. In a normal run a null provider is
    // stored and throws NullPointerException at its first get() in injectMembers.
    assert searchManagerProvider != null;
    this.searchManagerProvider = searchManagerProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert dbStorageProvider != null;
    this.dbStorageProvider = dbStorageProvider;
    assert historyManagerProvider != null;
    this.historyManagerProvider = historyManagerProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert dialogManagerProvider != null;
    this.dialogManagerProvider = dialogManagerProvider;
    assert tabsManagerProvider != null;
    this.tabsManagerProvider = tabsManagerProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert activityMediatorProvider != null;
    this.activityMediatorProvider = activityMediatorProvider;
    assert adBlockerProvider != null;
    this.adBlockerProvider = adBlockerProvider;
    assert updateTaskManagerProvider != null;
    this.updateTaskManagerProvider = updateTaskManagerProvider;
  }

  /**
   * Every parameter is a Provider of a distinct type, so passing two in the wrong order fails to
   * compile. A new injected field needs a parameter here and in the constructor.
   */
  public static MembersInjector<SettingsFragment> create(
      Provider<SearchManager> searchManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<DBStorage> dbStorageProvider,
      Provider<HistoryManager> historyManagerProvider,
      Provider<Analytics> analyticsProvider,
      Provider<DialogManager> dialogManagerProvider,
      Provider<TabsManager> tabsManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<ActivityMediator> activityMediatorProvider,
      Provider<AdBlocker> adBlockerProvider,
      Provider<UpdateTaskManager> updateTaskManagerProvider) {
    return new SettingsFragment_MembersInjector(
        searchManagerProvider,
        sessionManagerProvider,
        dbStorageProvider,
        historyManagerProvider,
        analyticsProvider,
        dialogManagerProvider,
        tabsManagerProvider,
        preferencesProvider,
        activityMediatorProvider,
        adBlockerProvider,
        updateTaskManagerProvider);
  }

  /**
   * Can be called again on the same fragment: each call asks the providers anew and overwrites the
   * fields.
   */
  @Override
  public void injectMembers(SettingsFragment instance) {
    // Rejects a null fragment up front with a named message instead of failing at the first field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are written directly, so they must stay accessible from this package. If a provider
    // throws, the fields before it stay set and the later ones keep their old values.
    instance.searchManager = searchManagerProvider.get();
    instance.sessionManager = sessionManagerProvider.get();
    instance.dbStorage = dbStorageProvider.get();
    instance.historyManager = historyManagerProvider.get();
    instance.analytics = analyticsProvider.get();
    instance.dialogManager = dialogManagerProvider.get();
    instance.tabsManager = tabsManagerProvider.get();
    instance.preferences = preferencesProvider.get();
    instance.activityMediator = activityMediatorProvider.get();
    // The provider, not this class, decides which UpdateTaskManager implementation arrives, and
    // SettingsFragment casts it to UpdateTaskManagerWithAdBlock.
    instance.adBlocker = adBlockerProvider.get();
    instance.updateTaskManager = updateTaskManagerProvider.get();
  }
}
