/*
 * Dagger members injector for UpdateTaskManagerBaseImpl. It holds one Provider per injectable
 * field, and on injectMembers it asks each provider for a value and writes it straight into the
 * instance's field. Those fields are assigned directly, so they cannot be private in
 * UpdateTaskManagerBaseImpl. create builds the injector from the nine providers, and injectMembers
 * may then run any number of times, asking the providers again on each call.
 */
package com.web.browser.managers;

import com.web.browser.db.DBStorage;
import com.web.browser.network.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UpdateTaskManagerBaseImpl_MembersInjector
    implements MembersInjector<UpdateTaskManagerBaseImpl> {
  /**
   * Providers are kept rather than values, so nothing is resolved until injectMembers runs.
   */
  private final Provider<LogsHolder> logsHolderProvider;
  private final Provider<Preferences> preferencesProvider;
  private final Provider<ApiService> apiServiceProvider;
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<SearchManager> searchManagerProvider;
  private final Provider<Analytics> analyticsProvider;
  private final Provider<ReportManager> reportManagerProvider;
  private final Provider<DBStorage> dbStorageProvider;
  private final Provider<SchemeManager> schemeManagerProvider;

  /**
   * Private, so instances come only from create.
   */
  private UpdateTaskManagerBaseImpl_MembersInjector(
      Provider<LogsHolder> logsHolderProvider,
      Provider<Preferences> preferencesProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<SearchManager> searchManagerProvider,
      Provider<Analytics> analyticsProvider,
      Provider<ReportManager> reportManagerProvider,
      Provider<DBStorage> dbStorageProvider,
      Provider<SchemeManager> schemeManagerProvider) {
    // These asserts check for null providers only when Java assertions are enabled. Otherwise a
    // null provider shows up later as a NullPointerException inside injectMembers.
    assert logsHolderProvider != null;
    this.logsHolderProvider = logsHolderProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert searchManagerProvider != null;
    this.searchManagerProvider = searchManagerProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert reportManagerProvider != null;
    this.reportManagerProvider = reportManagerProvider;
    assert dbStorageProvider != null;
    this.dbStorageProvider = dbStorageProvider;
    assert schemeManagerProvider != null;
    this.schemeManagerProvider = schemeManagerProvider;
  }

  /**
   * The only way to get an instance, returned as the MembersInjector interface type.
   */
  public static MembersInjector<UpdateTaskManagerBaseImpl> create(
      Provider<LogsHolder> logsHolderProvider,
      Provider<Preferences> preferencesProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<SearchManager> searchManagerProvider,
      Provider<Analytics> analyticsProvider,
      Provider<ReportManager> reportManagerProvider,
      Provider<DBStorage> dbStorageProvider,
      Provider<SchemeManager> schemeManagerProvider) {
    return new UpdateTaskManagerBaseImpl_MembersInjector(
        logsHolderProvider,
        preferencesProvider,
        apiServiceProvider,
        sessionManagerProvider,
        searchManagerProvider,
        analyticsProvider,
        reportManagerProvider,
        dbStorageProvider,
        schemeManagerProvider);
  }

  /**
   * Each call fetches a value from every provider. Whether that is a shared object or a new one
   * depends on how the provider is bound.
   */
  @Override
  public void injectMembers(UpdateTaskManagerBaseImpl instance) {
    // A null instance fails here, before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are written in declaration order. No assignment reads another field, so the order
    // carries no meaning.
    instance.logsHolder = logsHolderProvider.get();
    instance.preferences = preferencesProvider.get();
    instance.apiService = apiServiceProvider.get();
    instance.sessionManager = sessionManagerProvider.get();
    instance.searchManager = searchManagerProvider.get();
    instance.analytics = analyticsProvider.get();
    instance.reportManager = reportManagerProvider.get();
    instance.dbStorage = dbStorageProvider.get();
    instance.schemeManager = schemeManagerProvider.get();
  }
}
