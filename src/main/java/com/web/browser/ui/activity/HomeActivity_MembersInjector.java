/*
 * Dagger members injector for HomeActivity, which has fifteen injected fields. create stores one
 * Provider per field, and injectMembers asks each provider for a value and assigns it directly to
 * the activity's field, so those fields cannot be private. Nothing is resolved when the injector
 * is built. Each injectMembers call fetches from every provider again.
 */
package com.web.browser.ui.activity;

import com.web.browser.db.DBStorage;
import com.web.browser.managers.ActivityMediator;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.DialogManager;
import com.web.browser.managers.HistoryManager;
import com.web.browser.managers.ImageLoader;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.SchemeManager;
import com.web.browser.managers.SessionManager;
import com.web.browser.managers.SuggestionManager;
import com.web.browser.managers.TabsManager;
import com.web.browser.managers.UpdateTaskManager;
import com.web.browser.managers.WebPermissionManager;
import com.web.browser.network.ApiService;
import com.web.browser.ui.adapters.HomeSubMenuAdapter;
import com.web.browser.ui.models.BaseAdapterLabelItem;
import com.web.browser.ui.models.HomeSubMenuFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
  /**
   * The provider fields follow the order of the activity's injected fields, and the constructor,
   * create and injectMembers all use that same order.
   */
  private final Provider<ActivityMediator> activityMediatorProvider;
  private final Provider<ImageLoader> imageLoaderProvider;
  private final Provider<TabsManager> tabsManagerProvider;
  /**
   * The generic type must match the bound type exactly. A HomeSubMenuFactory with another item
   * type would be a different binding.
   */
  private final Provider<HomeSubMenuFactory<BaseAdapterLabelItem<HomeSubMenuAdapter.Type>>> subMenuFactoryProvider;
  private final Provider<HistoryManager> historyManagerProvider;
  private final Provider<SuggestionManager> suggestionManagerProvider;
  private final Provider<Analytics> analyticsProvider;
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<DBStorage> dbStorageProvider;
  private final Provider<Preferences> preferencesProvider;
  /**
   * Typed as the UpdateTaskManager interface, so the activity gets whichever implementation the
   * binding supplies.
   */
  private final Provider<UpdateTaskManager> updateTaskManagerProvider;
  private final Provider<DialogManager> dialogManagerProvider;
  private final Provider<ApiService> apiServiceProvider;
  private final Provider<SchemeManager> schemeManagerProvider;
  private final Provider<WebPermissionManager> webPermissionManagerProvider;

  /**
   * Private; callers go through create.
   */
  private HomeActivity_MembersInjector(
      Provider<ActivityMediator> activityMediatorProvider,
      Provider<ImageLoader> imageLoaderProvider,
      Provider<TabsManager> tabsManagerProvider,
      Provider<HomeSubMenuFactory<BaseAdapterLabelItem<HomeSubMenuAdapter.Type>>> subMenuFactoryProvider,
      Provider<HistoryManager> historyManagerProvider,
      Provider<SuggestionManager> suggestionManagerProvider,
      Provider<Analytics> analyticsProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<DBStorage> dbStorageProvider,
      Provider<Preferences> preferencesProvider,
      Provider<UpdateTaskManager> updateTaskManagerProvider,
      Provider<DialogManager> dialogManagerProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<SchemeManager> schemeManagerProvider,
      Provider<WebPermissionManager> webPermissionManagerProvider) {
    // These asserts run only with Java assertions enabled. With them off, a null provider is
    // accepted and fails later at its get call.
    assert activityMediatorProvider != null;
    this.activityMediatorProvider = activityMediatorProvider;
    assert imageLoaderProvider != null;
    this.imageLoaderProvider = imageLoaderProvider;
    assert tabsManagerProvider != null;
    this.tabsManagerProvider = tabsManagerProvider;
    assert subMenuFactoryProvider != null;
    this.subMenuFactoryProvider = subMenuFactoryProvider;
    assert historyManagerProvider != null;
    this.historyManagerProvider = historyManagerProvider;
    assert suggestionManagerProvider != null;
    this.suggestionManagerProvider = suggestionManagerProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert dbStorageProvider != null;
    this.dbStorageProvider = dbStorageProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert updateTaskManagerProvider != null;
    this.updateTaskManagerProvider = updateTaskManagerProvider;
    assert dialogManagerProvider != null;
    this.dialogManagerProvider = dialogManagerProvider;
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert schemeManagerProvider != null;
    this.schemeManagerProvider = schemeManagerProvider;
    assert webPermissionManagerProvider != null;
    this.webPermissionManagerProvider = webPermissionManagerProvider;
  }

  /**
   * Takes the fifteen providers in field order and hands them to the constructor unchanged.
   */
  public static MembersInjector<HomeActivity> create(
      Provider<ActivityMediator> activityMediatorProvider,
      Provider<ImageLoader> imageLoaderProvider,
      Provider<TabsManager> tabsManagerProvider,
      Provider<HomeSubMenuFactory<BaseAdapterLabelItem<HomeSubMenuAdapter.Type>>> subMenuFactoryProvider,
      Provider<HistoryManager> historyManagerProvider,
      Provider<SuggestionManager> suggestionManagerProvider,
      Provider<Analytics> analyticsProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<DBStorage> dbStorageProvider,
      Provider<Preferences> preferencesProvider,
      Provider<UpdateTaskManager> updateTaskManagerProvider,
      Provider<DialogManager> dialogManagerProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<SchemeManager> schemeManagerProvider,
      Provider<WebPermissionManager> webPermissionManagerProvider) {
    return new HomeActivity_MembersInjector(
        activityMediatorProvider,
        imageLoaderProvider,
        tabsManagerProvider,
        subMenuFactoryProvider,
        historyManagerProvider,
        suggestionManagerProvider,
        analyticsProvider,
        sessionManagerProvider,
        dbStorageProvider,
        preferencesProvider,
        updateTaskManagerProvider,
        dialogManagerProvider,
        apiServiceProvider,
        schemeManagerProvider,
        webPermissionManagerProvider);
  }

  /**
   * Must run before the activity reads these fields. A second call overwrites all fifteen with
   * fresh provider values.
   */
  @Override
  public void injectMembers(HomeActivity instance) {
    // Checked before any provider is asked, so a null activity leaves the providers untouched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get may build a new object or return a shared one, depending on how that provider is
    // bound.
    instance.activityMediator = activityMediatorProvider.get();
    instance.imageLoader = imageLoaderProvider.get();
    instance.tabsManager = tabsManagerProvider.get();
    instance.subMenuFactory = subMenuFactoryProvider.get();
    instance.historyManager = historyManagerProvider.get();
    instance.suggestionManager = suggestionManagerProvider.get();
    instance.analytics = analyticsProvider.get();
    instance.sessionManager = sessionManagerProvider.get();
    instance.dbStorage = dbStorageProvider.get();
    instance.preferences = preferencesProvider.get();
    // The field is assigned through the interface type, so code in the activity sees only
    // updateRemoteConfig and isUpdateRequired unless it casts.
    instance.updateTaskManager = updateTaskManagerProvider.get();
    instance.dialogManager = dialogManagerProvider.get();
    instance.apiService = apiServiceProvider.get();
    instance.schemeManager = schemeManagerProvider.get();
    // The last field written. A field added to HomeActivity needs a provider, a constructor and
    // create parameter, and an assignment here.
    instance.webPermissionManager = webPermissionManagerProvider.get();
  }
}
