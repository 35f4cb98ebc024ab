/*
 * Sets the @Inject fields of a HomeSubMenuFactoryImpl through Dagger's MembersInjector interface.
 * create stores one Provider for each dependency, and injectMembers asks each Provider for a value
 * and writes it straight into the matching protected field, which this class can reach because it
 * sits in the same package. The field order of assignment follows the order the providers are
 * declared in. Whether an instance gets a shared or a new object for each dependency depends
 * entirely on the Provider supplied to create.
 */
package com.web.browser.ui.widgets.submenu;

import com.web.browser.db.DBStorage;
import com.web.browser.managers.ActivityMediator;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.DialogManager;
import com.web.browser.managers.HistoryManager;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.SchemeManager;
import com.web.browser.managers.SessionManager;
import com.web.browser.managers.TabsManager;
import com.web.browser.managers.UpdateTaskManager;
import com.web.browser.managers.WebPermissionManager;
import com.web.browser.network.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeSubMenuFactoryImpl_MembersInjector implements MembersInjector<HomeSubMenuFactoryImpl> {
   /**
    * Each Provider's get is called once for each injectMembers call, never at construction.
    */
   private final Provider<TabsManager> tabsManagerProvider;
   private final Provider<SessionManager> sessionManagerProvider;
   private final Provider<Analytics> analyticsProvider;
   private final Provider<ActivityMediator> activityMediatorProvider;
   private final Provider<Preferences> preferencesProvider;
   private final Provider<DialogManager> dialogManagerProvider;
   private final Provider<HistoryManager> historyManagerProvider;
   private final Provider<UpdateTaskManager> updateTaskManagerProvider;
   private final Provider<ApiService> apiServiceProvider;
   private final Provider<DBStorage> dbStorageProvider;
   private final Provider<SchemeManager> schemeManagerProvider;
   private final Provider<WebPermissionManager> webPermissionManagerProvider;

   /**
    * Private, so instances come only from create.
    */
   private HomeSubMenuFactoryImpl_MembersInjector(
      Provider<TabsManager> tabsManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<Analytics> analyticsProvider,
      Provider<ActivityMediator> activityMediatorProvider,
      Provider<Preferences> preferencesProvider,
      Provider<DialogManager> dialogManagerProvider,
      Provider<HistoryManager> historyManagerProvider,
      Provider<UpdateTaskManager> updateTaskManagerProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<DBStorage> dbStorageProvider,
      Provider<SchemeManager> schemeManagerProvider,
      Provider<WebPermissionManager> webPermissionManagerProvider) {
      // These asserts are checked only when Java assertions are enabled; otherwise a null provider
      // is stored and the failure shows up as a NullPointerException on get in injectMembers.
      assert tabsManagerProvider != null;
      this.tabsManagerProvider = tabsManagerProvider;
      assert sessionManagerProvider != null;
      this.sessionManagerProvider = sessionManagerProvider;
      assert analyticsProvider != null;
      this.analyticsProvider = analyticsProvider;
      assert activityMediatorProvider != null;
      this.activityMediatorProvider = activityMediatorProvider;
      assert preferencesProvider != null;
      this.preferencesProvider = preferencesProvider;
      assert dialogManagerProvider != null;
      this.dialogManagerProvider = dialogManagerProvider;
      assert historyManagerProvider != null;
      this.historyManagerProvider = historyManagerProvider;
      assert updateTaskManagerProvider != null;
      this.updateTaskManagerProvider = updateTaskManagerProvider;
      assert apiServiceProvider != null;
      this.apiServiceProvider = apiServiceProvider;
      assert dbStorageProvider != null;
      this.dbStorageProvider = dbStorageProvider;
      assert schemeManagerProvider != null;
      this.schemeManagerProvider = schemeManagerProvider;
      assert webPermissionManagerProvider != null;
      this.webPermissionManagerProvider = webPermissionManagerProvider;
   }

   public static MembersInjector<HomeSubMenuFactoryImpl> create(
      Provider<TabsManager> tabsManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<Analytics> analyticsProvider,
      Provider<ActivityMediator> activityMediatorProvider,
      Provider<Preferences> preferencesProvider,
      Provider<DialogManager> dialogManagerProvider,
      Provider<HistoryManager> historyManagerProvider,
      Provider<UpdateTaskManager> updateTaskManagerProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<DBStorage> dbStorageProvider,
      Provider<SchemeManager> schemeManagerProvider,
      Provider<WebPermissionManager> webPermissionManagerProvider) {
      return new HomeSubMenuFactoryImpl_MembersInjector(
         tabsManagerProvider,
         sessionManagerProvider,
         analyticsProvider,
         activityMediatorProvider,
         preferencesProvider,
         dialogManagerProvider,
         historyManagerProvider,
         updateTaskManagerProvider,
         apiServiceProvider,
         dbStorageProvider,
         schemeManagerProvider,
         webPermissionManagerProvider
      );
   }

   @Override
   public void injectMembers(HomeSubMenuFactoryImpl instance) {
      // A null target is rejected with an explicit NullPointerException before any provider is
      // asked for a value.
      if (instance == null) {
         throw new NullPointerException("Cannot inject members into a null reference");
      } else {
         // If any get throws, the fields already assigned keep their values and the rest stay as
         // they were.
         instance.tabsManager = this.tabsManagerProvider.get();
         instance.sessionManager = this.sessionManagerProvider.get();
         instance.analytics = this.analyticsProvider.get();
         instance.activityMediator = this.activityMediatorProvider.get();
         instance.preferences = this.preferencesProvider.get();
         instance.dialogManager = this.dialogManagerProvider.get();
         instance.historyManager = this.historyManagerProvider.get();
         instance.updateTaskManager = this.updateTaskManagerProvider.get();
         instance.apiService = this.apiServiceProvider.get();
         instance.dbStorage = this.dbStorageProvider.get();
         instance.schemeManager = this.schemeManagerProvider.get();
         instance.webPermissionManager = this.webPermissionManagerProvider.get();
      }
   }
}
