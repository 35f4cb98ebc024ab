/*
 * Fills five fields of an existing ReportManager (session, search, logs holder, preferences and
 * tabs) from their providers. create() builds the injector, and injectMembers then sets the fields
 * in order from each provider's current object. Until it runs, the fields keep their default null
 * values.
 */
package com.web.browser.managers;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportManager_MembersInjector implements MembersInjector<ReportManager> {
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<SearchManager> searchManagerProvider;
  private final Provider<LogsHolder> logsHolderProvider;
  private final Provider<Preferences> preferencesProvider;
  private final Provider<TabsManager> tabsManagerProvider;

  private ReportManager_MembersInjector(
      Provider<SessionManager> sessionManagerProvider,
      Provider<SearchManager> searchManagerProvider,
      Provider<LogsHolder> logsHolderProvider,
      Provider<Preferences> preferencesProvider,
      Provider<TabsManager> tabsManagerProvider) {
    // The asserts run only with assertions enabled; otherwise a null provider shows up as a
    // NullPointerException inside injectMembers.
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert searchManagerProvider != null;
    this.searchManagerProvider = searchManagerProvider;
    assert logsHolderProvider != null;
    this.logsHolderProvider = logsHolderProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert tabsManagerProvider != null;
    this.tabsManagerProvider = tabsManagerProvider;
  }

  public static MembersInjector<ReportManager> create(
      Provider<SessionManager> sessionManagerProvider,
      Provider<SearchManager> searchManagerProvider,
      Provider<LogsHolder> logsHolderProvider,
      Provider<Preferences> preferencesProvider,
      Provider<TabsManager> tabsManagerProvider) {
    return new ReportManager_MembersInjector(
        sessionManagerProvider,
        searchManagerProvider,
        logsHolderProvider,
        preferencesProvider,
        tabsManagerProvider);
  }

  @Override
  public void injectMembers(ReportManager instance) {
    // A null instance is rejected before any provider is asked, so nothing is fetched for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned one at a time. If a provider throws, the fields after it stay unset,
    // while the earlier ones keep their new values.
    instance.sessionManager = sessionManagerProvider.get();
    instance.searchManager = searchManagerProvider.get();
    instance.logsHolder = logsHolderProvider.get();
    instance.preferences = preferencesProvider.get();
    instance.tabsManager = tabsManagerProvider.get();
  }
}
