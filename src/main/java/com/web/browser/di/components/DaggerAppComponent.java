/*
 * Builds the whole application object graph in one pass and then serves injection requests against
 * it. A caller takes a Builder from newBuilder, assigns its five module fields and passes it to
 * the public constructor. initialize turns every module method into a Provider and wraps most of
 * them in DoubleCheck so one instance is shared. It then wires those providers into one
 * MembersInjector per injectable type. Every inject override forwards its argument to the injector
 * made for that type, and createReportComponent builds a child graph that supplies a report
 * fragment to ReportActivity.
 */
package com.web.browser.di.components;

import android.app.Application;

import com.google.gson.Gson;
import com.web.browser.App;
import com.web.browser.App_MembersInjector;
import com.web.browser.components.CustomWebViewClient;
import com.web.browser.components.UrlParser;
import com.web.browser.components.UrlParser_MembersInjector;
import com.web.browser.db.DBStorage;
import com.web.browser.di.modules.ApiModule;
import com.web.browser.di.modules.ApiModule_ProvideApiServiceFactory;
import com.web.browser.di.modules.ApiModule_ProvideGsonFactory;
import com.web.browser.di.modules.ApiModule_ProvideRetrofitUpdateFactory;
import com.web.browser.di.modules.ApiModule_ProvideUpdateServiceFactory;
import com.web.browser.di.modules.AppModule;
import com.web.browser.di.modules.AppModule_ProvideApplicationFactory;
import com.web.browser.di.modules.DataModule;
import com.web.browser.di.modules.DataModule_ProvideActivityMediatorFactory;
import com.web.browser.di.modules.DataModule_ProvideAnalyticsFactory;
import com.web.browser.di.modules.DataModule_ProvideAppRefocusListenerFactory;
import com.web.browser.di.modules.DataModule_ProvideHistoryManagerFactory;
import com.web.browser.di.modules.DataModule_ProvideImageLoaderFactory;
import com.web.browser.di.modules.DataModule_ProvideLogManagerFactory;
import com.web.browser.di.modules.DataModule_ProvidePreferencesFactory;
import com.web.browser.di.modules.DataModule_ProvideReportManagerFactory;
import com.web.browser.di.modules.DataModule_ProvideSearchManagerFactory;
import com.web.browser.di.modules.DataModule_ProvideSessionManagerFactory;
import com.web.browser.di.modules.DataModule_ProvideSuggestionManagerFactory;
import com.web.browser.di.modules.DataModule_ProvideTabsManagerFactory;
import com.web.browser.di.modules.DataModule_ProviderSchemeManagerFactory;
import com.web.browser.di.modules.NetworkModule;
import com.web.browser.di.modules.NetworkModule_ProvideOkHttpClientFactory;
import com.web.browser.di.modules.ReportModule;
import com.web.browser.di.modules.ReportModule_ProvideReportFragmentFactory;
import com.web.browser.di.modules.TabModule;
import com.web.browser.di.modules.TabModule_ProvideAdBlockerFactory;
import com.web.browser.di.modules.TabModule_ProvideApplicationFactory;
import com.web.browser.di.modules.TabModule_ProvideDBStorageFactory;
import com.web.browser.di.modules.TabModule_ProvideDialogManagerWithAdBlockFactory;
import com.web.browser.di.modules.TabModule_ProvideHomeSubMenuFactoryFactory;
import com.web.browser.di.modules.TabModule_ProvideSiteSettingsManagerFactory;
import com.web.browser.di.modules.TabModule_ProvideUpdateTaskManagerFactory;
import com.web.browser.managers.ActivityMediator;
import com.web.browser.managers.AdBlocker;
import com.web.browser.managers.AdBlockerImp;
import com.web.browser.managers.AdBlockerImp_MembersInjector;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.AppRefocusManager;
import com.web.browser.managers.DialogManager;
import com.web.browser.managers.HistoryManager;
import com.web.browser.managers.ImageLoader;
import com.web.browser.managers.LogsHolder;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.ReportManager;
import com.web.browser.managers.ReportManager_MembersInjector;
import com.web.browser.managers.SchemeManager;
import com.web.browser.managers.SearchManager;
import com.web.browser.managers.SessionManager;
import com.web.browser.managers.SuggestionManager;
import com.web.browser.managers.TabsManager;
import com.web.browser.managers.UpdateTaskManager;
import com.web.browser.managers.UpdateTaskManagerBaseImpl;
import com.web.browser.managers.UpdateTaskManagerBaseImpl_MembersInjector;
import com.web.browser.managers.UpdateTaskManagerWithAdBlock;
import com.web.browser.managers.UpdateTaskManagerWithAdBlock_MembersInjector;
import com.web.browser.managers.WebPermissionManager;
import com.web.browser.network.ApiRestInterface;
import com.web.browser.network.ApiService;
import com.web.browser.services.DownloadService;
import com.web.browser.services.DownloadService_MembersInjector;
import com.web.browser.services.GcmHandleService;
import com.web.browser.services.GcmHandleService_MembersInjector;
import com.web.browser.ui.activity.HomeActivity;
import com.web.browser.ui.activity.HomeActivity_MembersInjector;
import com.web.browser.ui.activity.ReportActivity;
import com.web.browser.ui.activity.ReportActivity_MembersInjector;
import com.web.browser.ui.adapters.AddressSuggestionAdapter;
import com.web.browser.ui.adapters.AddressSuggestionAdapter_MembersInjector;
import com.web.browser.ui.adapters.HomeSubMenuAdapter;
import com.web.browser.ui.dialogs.AdBlockerConfigBottomDialog;
import com.web.browser.ui.dialogs.AdBlockerConfigBottomDialog_MembersInjector;
import com.web.browser.ui.dialogs.AdBlockerDisableBottomDialog;
import com.web.browser.ui.dialogs.AdBlockerDisableBottomDialog_MembersInjector;
import com.web.browser.ui.dialogs.BookmarkMenuBottomDialog;
import com.web.browser.ui.dialogs.BookmarkMenuBottomDialog_MembersInjector;
import com.web.browser.ui.dialogs.DefaultBrowserDialog;
import com.web.browser.ui.dialogs.DefaultBrowserDialog_MembersInjector;
import com.web.browser.ui.dialogs.DownloadAdBlockDataBottomDialog;
import com.web.browser.ui.dialogs.DownloadAdBlockDataBottomDialog_MembersInjector;
import com.web.browser.ui.fragments.BaseReportFragment;
import com.web.browser.ui.fragments.BookmarksFragment;
import com.web.browser.ui.fragments.BookmarksFragment_MembersInjector;
import com.web.browser.ui.fragments.ReportWithAdBlockFragment;
import com.web.browser.ui.fragments.ReportWithAdBlockFragment_MembersInjector;
import com.web.browser.ui.fragments.SettingsFragment;
import com.web.browser.ui.fragments.SettingsFragment_MembersInjector;
import com.web.browser.ui.fragments.TabsFragment;
import com.web.browser.ui.fragments.TabsFragment_MembersInjector;
import com.web.browser.ui.models.BaseAdapterLabelItem;
import com.web.browser.ui.models.HomeSubMenuFactory;
import com.web.browser.ui.widgets.CustomAdBlockWebView;
import com.web.browser.ui.widgets.CustomAdBlockWebView_MembersInjector;
import com.web.browser.ui.widgets.CustomHistoryWebView;
import com.web.browser.ui.widgets.CustomHistoryWebView_MembersInjector;
import com.web.browser.ui.widgets.Tab;
import com.web.browser.ui.widgets.Tab_MembersInjector;
import com.web.browser.ui.widgets.submenu.HomeSubMenuAdBlockerFactoryImpl;
import com.web.browser.ui.widgets.submenu.HomeSubMenuAdBlockerFactoryImpl_MembersInjector;
import com.web.browser.ui.widgets.submenu.HomeSubMenuFactoryImpl;
import com.web.browser.ui.widgets.submenu.HomeSubMenuFactoryImpl_MembersInjector;
import com.web.browser.utils.ActionBroadcastReceiver;
import com.web.browser.utils.ActionBroadcastReceiver_MembersInjector;
import com.web.browser.utils.InstallAppReferrerReceiver;
import com.web.browser.utils.InstallAppReferrerReceiver_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * All state lives in the provider and injector fields below. Each is assigned once in initialize
 * and only read afterwards by the inject overrides, so the wiring does not change after
 * construction.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Root of several chains: preferences, DB storage, the image loader, the app refocus listener
   * and Tab all receive the Application through this one cached provider.
   */
  private Provider<Application> provideApplicationProvider;

  /**
   * Preferences depend only on the Application, yet most later providers and injectors take this
   * provider, so it is assigned second.
   */
  private Provider<Preferences> providePreferencesProvider;

  /**
   * The first provider built from two earlier ones, the Application and Preferences; session,
   * history, tabs, site settings, the ad blocker and several injectors then read it.
   */
  private Provider<DBStorage> provideDBStorageProvider;

  /**
   * Built from storage and preferences; analytics, search, logs, the scheme manager and the app
   * refocus listener are all layered on top of it.
   */
  private Provider<SessionManager> provideSessionManagerProvider;

  private Provider<Analytics> provideAnalyticsProvider;

  /**
   * Left outside DoubleCheck, so no caching is added here, and appMembersInjector is its only
   * consumer.
   */
  private Provider<AppRefocusManager> provideAppRefocusListenerProvider;

  private MembersInjector<App> appMembersInjector;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<Retrofit> provideRetrofitUpdateProvider;

  private Provider<ApiRestInterface> provideUpdateServiceProvider;

  /**
   * End of the network chain (OkHttpClient and Gson, then Retrofit, then ApiRestInterface, then
   * ApiService); this is the only network provider passed to managers and injectors.
   */
  private Provider<ApiService> provideApiServiceProvider;

  private MembersInjector<InstallAppReferrerReceiver> installAppReferrerReceiverMembersInjector;

  /**
   * Created by DataModule with no other providers as input.
   */
  private Provider<ActivityMediator> provideActivityMediatorProvider;

  private Provider<ImageLoader> provideImageLoaderProvider;

  /**
   * Not wrapped in DoubleCheck. Whether site settings, the scheme manager, the custom web view
   * client and the UI classes share one DialogManager therefore depends on the TabModule factory,
   * not on this class.
   */
  private Provider<DialogManager> provideDialogManagerWithAdBlockProvider;

  /**
   * Built from DB storage and the dialog manager; history takes it as input, so it has to be
   * assigned before history.
   */
  private Provider<WebPermissionManager> provideSiteSettingsManagerProvider;

  private Provider<HistoryManager> provideHistoryManagerProvider;

  /**
   * Needs storage, session, history and preferences, so it can only be assigned after all four
   * exist.
   */
  private Provider<TabsManager> provideTabsManagerProvider;

  /**
   * The home sub-menu factory is uncached and has no provider inputs; HomeActivity is its only
   * consumer.
   */
  private Provider<HomeSubMenuFactory<BaseAdapterLabelItem<HomeSubMenuAdapter.Type>>>
      provideHomeSubMenuFactoryProvider;

  private Provider<SearchManager> provideSearchManagerProvider;

  /**
   * Uncached, although both of its inputs, ApiService and search, are cached.
   */
  private Provider<SuggestionManager> provideSuggestionManagerProvider;

  /**
   * Built from preferences, DB storage and analytics; the update task manager is derived from it.
   */
  private Provider<AdBlocker> provideAdBlockerProvider;

  private Provider<UpdateTaskManager> provideUpdateTaskManagerProvider;

  private Provider<SchemeManager> provideSchemeManagerProvider;

  private MembersInjector<HomeActivity> homeActivityMembersInjector;

  private MembersInjector<TabsFragment> tabsFragmentMembersInjector;

  /**
   * Supplies the CustomWebViewClient handed to tabMembersInjector, built by TabModule from the ad
   * blocker and dialog manager and left uncached.
   */
  private Provider<CustomWebViewClient> provideApplicationProvider2;

  /**
   * Cached LogsHolder built from session and preferences; Tab, both update task manager injectors,
   * the report fragment and the ReportManager injector read it.
   */
  private Provider<LogsHolder> provideLogManagerProvider;

  private MembersInjector<Tab> tabMembersInjector;

  private MembersInjector<HomeSubMenuFactoryImpl> homeSubMenuFactoryImplMembersInjector;

  private MembersInjector<HomeSubMenuAdBlockerFactoryImpl>
      homeSubMenuAdBlockerFactoryImplMembersInjector;

  private Provider<ReportManager> provideReportManagerProvider;

  private MembersInjector<UpdateTaskManagerBaseImpl> updateTaskManagerBaseImplMembersInjector;

  private MembersInjector<UpdateTaskManagerWithAdBlock>
      updateTaskManagerWithAdBlockMembersInjector;

  private MembersInjector<AdBlockerDisableBottomDialog>
      adBlockerDisableBottomDialogMembersInjector;

  private MembersInjector<BookmarkMenuBottomDialog> bookmarkMenuBottomDialogMembersInjector;

  private MembersInjector<DownloadAdBlockDataBottomDialog>
      downloadAdBlockDataBottomDialogMembersInjector;

  private MembersInjector<DefaultBrowserDialog> defaultBrowserDialogMembersInjector;

  private MembersInjector<BookmarksFragment> bookmarksFragmentMembersInjector;

  private MembersInjector<DownloadService> downloadServiceMembersInjector;

  private MembersInjector<CustomHistoryWebView> customHistoryWebViewMembersInjector;

  private MembersInjector<CustomAdBlockWebView> customAdBlockWebViewMembersInjector;

  private MembersInjector<ActionBroadcastReceiver> actionBroadcastReceiverMembersInjector;

  private MembersInjector<ReportWithAdBlockFragment> reportWithAdBlockFragmentMembersInjector;

  private MembersInjector<AdBlockerConfigBottomDialog> adBlockerConfigBottomDialogMembersInjector;

  private MembersInjector<SettingsFragment> settingsFragmentMembersInjector;

  private MembersInjector<AdBlockerImp> adBlockerImpMembersInjector;

  private MembersInjector<ReportManager> reportManagerMembersInjector;

  private MembersInjector<UrlParser> urlParserMembersInjector;

  private MembersInjector<AddressSuggestionAdapter> addressSuggestionAdapterMembersInjector;

  private MembersInjector<GcmHandleService> gcmHandleServiceMembersInjector;

  /**
   * Public way to build the component: the byte argument is never read and the call goes straight
   * to the private constructor.
   */
  public DaggerAppComponent(Builder builder, byte marker) {
    this(builder);
  }

  /**
   * The null check is only an assert, which runs just when the VM has assertions enabled. With
   * assertions off, a null builder fails with a NullPointerException at the first builder field
   * read in initialize.
   */
  private DaggerAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Returns a Builder whose module fields are all null. The caller must assign each one before
   * constructing, because initialize reads them once, as they are, and passes them to the module
   * factories.
   */
  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Order matters throughout. Each factory receives the value a provider field holds at that
   * moment, so a provider must be assigned before any statement that uses it, or the dependent
   * factory would capture null. For example, DBStorage comes after Application and Preferences,
   * SessionManager after DBStorage, and Analytics after SessionManager.
   */
  private void initialize(final Builder builder) {

    // DoubleCheck.provider returns the first result for every later get, so each wrapped provider
    // yields one instance per component, created lazily on first use.
    this.provideApplicationProvider =
        DoubleCheck.provider(AppModule_ProvideApplicationFactory.create(builder.appModule));

    this.providePreferencesProvider =
        DoubleCheck.provider(
            DataModule_ProvidePreferencesFactory.create(builder.dataModule, provideApplicationProvider));

    this.provideDBStorageProvider =
        DoubleCheck.provider(
            TabModule_ProvideDBStorageFactory.create(
                builder.tabModule, provideApplicationProvider, providePreferencesProvider));

    this.provideSessionManagerProvider =
        DoubleCheck.provider(
            DataModule_ProvideSessionManagerFactory.create(
                builder.dataModule, provideDBStorageProvider, providePreferencesProvider));

    // Depends only on the session manager, yet most injectors below receive it.
    this.provideAnalyticsProvider =
        DoubleCheck.provider(
            DataModule_ProvideAnalyticsFactory.create(builder.dataModule, provideSessionManagerProvider));

    // Unlike its neighbours, this provider is not wrapped in DoubleCheck. It needs the
    // application, analytics, preferences and session, so it must follow all four.
    this.provideAppRefocusListenerProvider =
        DataModule_ProvideAppRefocusListenerFactory.create(
            builder.dataModule,
            provideApplicationProvider,
            provideAnalyticsProvider,
            providePreferencesProvider,
            provideSessionManagerProvider);

    // The App injector receives only the refocus listener and preferences, the two providers
    // completed just above.
    this.appMembersInjector =
        App_MembersInjector.create(provideAppRefocusListenerProvider, providePreferencesProvider);

    // Each step of the network chain is cached, so every consumer ends up on one shared client,
    // one Gson and one Retrofit instance.
    this.provideOkHttpClientProvider =
        DoubleCheck.provider(NetworkModule_ProvideOkHttpClientFactory.create(builder.networkModule));

    this.provideGsonProvider = DoubleCheck.provider(ApiModule_ProvideGsonFactory.create(builder.apiModule));

    // Retrofit needs both the client and Gson, so those two are assigned first.
    this.provideRetrofitUpdateProvider =
        DoubleCheck.provider(
            ApiModule_ProvideRetrofitUpdateFactory.create(
                builder.apiModule, provideOkHttpClientProvider, provideGsonProvider));

    this.provideUpdateServiceProvider =
        DoubleCheck.provider(
            ApiModule_ProvideUpdateServiceFactory.create(
                builder.apiModule, provideRetrofitUpdateProvider));

    this.provideApiServiceProvider =
        DoubleCheck.provider(
            ApiModule_ProvideApiServiceFactory.create(builder.apiModule, provideUpdateServiceProvider));

    // The referrer receiver needs ApiService, so its injector is built only after the network
    // chain is complete.
    this.installAppReferrerReceiverMembersInjector =
        InstallAppReferrerReceiver_MembersInjector.create(
            provideAnalyticsProvider,
            providePreferencesProvider,
            provideSessionManagerProvider,
            provideApiServiceProvider);

    this.provideActivityMediatorProvider =
        DoubleCheck.provider(DataModule_ProvideActivityMediatorFactory.create(builder.dataModule));

    // The image loader is cached and built from the Application alone.
    this.provideImageLoaderProvider =
        DoubleCheck.provider(
            DataModule_ProvideImageLoaderFactory.create(builder.dataModule, provideApplicationProvider));

    // Assigned before site settings and the scheme manager, which both take it as a dependency.
    this.provideDialogManagerWithAdBlockProvider =
        TabModule_ProvideDialogManagerWithAdBlockFactory.create(builder.tabModule);

    this.provideSiteSettingsManagerProvider =
        DoubleCheck.provider(
            TabModule_ProvideSiteSettingsManagerFactory.create(
                builder.tabModule, provideDBStorageProvider, provideDialogManagerWithAdBlockProvider));

    // History takes DB storage and the site settings provider, which is why site settings is
    // assigned just before it.
    this.provideHistoryManagerProvider =
        DoubleCheck.provider(
            DataModule_ProvideHistoryManagerFactory.create(
                builder.dataModule, provideDBStorageProvider, provideSiteSettingsManagerProvider));

    this.provideTabsManagerProvider =
        DoubleCheck.provider(
            DataModule_ProvideTabsManagerFactory.create(
                builder.dataModule,
                provideDBStorageProvider,
                provideSessionManagerProvider,
                provideHistoryManagerProvider,
                providePreferencesProvider));

    this.provideHomeSubMenuFactoryProvider =
        TabModule_ProvideHomeSubMenuFactoryFactory.create(builder.tabModule);

    // Search must exist before suggestions, whose factory takes it.
    this.provideSearchManagerProvider =
        DoubleCheck.provider(
            DataModule_ProvideSearchManagerFactory.create(
                builder.dataModule, providePreferencesProvider, provideSessionManagerProvider));

    this.provideSuggestionManagerProvider =
        DataModule_ProvideSuggestionManagerFactory.create(
            builder.dataModule, provideApiServiceProvider, provideSearchManagerProvider);

    // Assigned before the update task manager, which is built from it.
    this.provideAdBlockerProvider =
        DoubleCheck.provider(
            TabModule_ProvideAdBlockerFactory.create(
                builder.tabModule, providePreferencesProvider, provideDBStorageProvider, provideAnalyticsProvider));

    // Typed as the UpdateTaskManager interface. The two concrete classes named after it get their
    // own members through separate inject overloads.
    this.provideUpdateTaskManagerProvider =
        DoubleCheck.provider(
            TabModule_ProvideUpdateTaskManagerFactory.create(builder.tabModule, provideAdBlockerProvider));

    // The scheme manager is built from the session and the uncached dialog manager provider, and
    // several injectors below read it.
    this.provideSchemeManagerProvider =
        DoubleCheck.provider(
            DataModule_ProviderSchemeManagerFactory.create(
                builder.dataModule, provideSessionManagerProvider, provideDialogManagerWithAdBlockProvider));

    // HomeActivity takes fifteen providers, cached and uncached alike; every one of them is
    // assigned above this point.
    this.homeActivityMembersInjector =
        HomeActivity_MembersInjector.create(
            provideActivityMediatorProvider,
            provideImageLoaderProvider,
            provideTabsManagerProvider,
            provideHomeSubMenuFactoryProvider,
            provideHistoryManagerProvider,
            provideSuggestionManagerProvider,
            provideAnalyticsProvider,
            provideSessionManagerProvider,
            provideDBStorageProvider,
            providePreferencesProvider,
            provideUpdateTaskManagerProvider,
            provideDialogManagerWithAdBlockProvider,
            provideApiServiceProvider,
            provideSchemeManagerProvider,
            provideSiteSettingsManagerProvider);

    // TabsFragment receives nine providers, including ApiService and the update task manager.
    this.tabsFragmentMembersInjector =
        TabsFragment_MembersInjector.create(
            provideImageLoaderProvider,
            provideTabsManagerProvider,
            provideSessionManagerProvider,
            providePreferencesProvider,
            provideUpdateTaskManagerProvider,
            provideDialogManagerWithAdBlockProvider,
            provideAnalyticsProvider,
            provideActivityMediatorProvider,
            provideApiServiceProvider);

    // Needs the ad blocker and dialog manager, and its only consumer is tabMembersInjector just
    // below.
    this.provideApplicationProvider2 =
        TabModule_ProvideApplicationFactory.create(builder.tabModule, provideAdBlockerProvider, provideDialogManagerWithAdBlockProvider);

    this.provideLogManagerProvider =
        DoubleCheck.provider(
            DataModule_ProvideLogManagerFactory.create(
                builder.dataModule, provideSessionManagerProvider, providePreferencesProvider));

    // Tab receives both providers with application in their names: the first yields a
    // CustomWebViewClient, the second the Application.
    this.tabMembersInjector =
        Tab_MembersInjector.create(
            provideApplicationProvider2,
            provideApplicationProvider,
            provideImageLoaderProvider,
            provideAnalyticsProvider,
            provideSessionManagerProvider,
            providePreferencesProvider,
            provideLogManagerProvider,
            provideSiteSettingsManagerProvider,
            provideAdBlockerProvider);

    // Takes twelve providers; the ad-blocker variant below repeats them in the same order and
    // appends the ad blocker.
    this.homeSubMenuFactoryImplMembersInjector =
        HomeSubMenuFactoryImpl_MembersInjector.create(
            provideTabsManagerProvider,
            provideSessionManagerProvider,
            provideAnalyticsProvider,
            provideActivityMediatorProvider,
            providePreferencesProvider,
            provideDialogManagerWithAdBlockProvider,
            provideHistoryManagerProvider,
            provideUpdateTaskManagerProvider,
            provideApiServiceProvider,
            provideDBStorageProvider,
            provideSchemeManagerProvider,
            provideSiteSettingsManagerProvider);

    this.homeSubMenuAdBlockerFactoryImplMembersInjector =
        HomeSubMenuAdBlockerFactoryImpl_MembersInjector.create(
            provideTabsManagerProvider,
            provideSessionManagerProvider,
            provideAnalyticsProvider,
            provideActivityMediatorProvider,
            providePreferencesProvider,
            provideDialogManagerWithAdBlockProvider,
            provideHistoryManagerProvider,
            provideUpdateTaskManagerProvider,
            provideApiServiceProvider,
            provideDBStorageProvider,
            provideSchemeManagerProvider,
            provideSiteSettingsManagerProvider,
            provideAdBlockerProvider);

    // Has no provider inputs; its first consumers are the two update task manager injectors right
    // after it.
    this.provideReportManagerProvider =
        DoubleCheck.provider(DataModule_ProvideReportManagerFactory.create(builder.dataModule));

    // Takes nine providers; the ad-block variant below passes the same nine in the same order plus
    // the ad blocker.
    this.updateTaskManagerBaseImplMembersInjector =
        UpdateTaskManagerBaseImpl_MembersInjector.create(
            provideLogManagerProvider,
            providePreferencesProvider,
            provideApiServiceProvider,
            provideSessionManagerProvider,
            provideSearchManagerProvider,
            provideAnalyticsProvider,
            provideReportManagerProvider,
            provideDBStorageProvider,
            provideSchemeManagerProvider);

    this.updateTaskManagerWithAdBlockMembersInjector =
        UpdateTaskManagerWithAdBlock_MembersInjector.create(
            provideLogManagerProvider,
            providePreferencesProvider,
            provideApiServiceProvider,
            provideSessionManagerProvider,
            provideSearchManagerProvider,
            provideAnalyticsProvider,
            provideReportManagerProvider,
            provideDBStorageProvider,
            provideSchemeManagerProvider,
            provideAdBlockerProvider);

    // The disable and config ad-blocker dialogs take the same four dependencies, but the order of
    // arguments to each create call differs and must match that injector's factory.
    this.adBlockerDisableBottomDialogMembersInjector =
        AdBlockerDisableBottomDialog_MembersInjector.create(
            providePreferencesProvider,
            provideAdBlockerProvider,
            provideTabsManagerProvider,
            provideAnalyticsProvider);

    this.bookmarkMenuBottomDialogMembersInjector =
        BookmarkMenuBottomDialog_MembersInjector.create(provideSearchManagerProvider);

    this.downloadAdBlockDataBottomDialogMembersInjector =
        DownloadAdBlockDataBottomDialog_MembersInjector.create(
            provideUpdateTaskManagerProvider, provideAnalyticsProvider);

    this.defaultBrowserDialogMembersInjector =
        DefaultBrowserDialog_MembersInjector.create(
            provideAnalyticsProvider, provideSessionManagerProvider, providePreferencesProvider);

    // Bookmarks need storage, the dialog manager, analytics and the image loader.
    this.bookmarksFragmentMembersInjector =
        BookmarksFragment_MembersInjector.create(
            provideDBStorageProvider,
            provideDialogManagerWithAdBlockProvider,
            provideAnalyticsProvider,
            provideImageLoaderProvider);

    // The download service receives only ApiService.
    this.downloadServiceMembersInjector =
        DownloadService_MembersInjector.create(provideApiServiceProvider);

    this.customHistoryWebViewMembersInjector =
        CustomHistoryWebView_MembersInjector.create(
            provideAnalyticsProvider,
            provideSearchManagerProvider,
            provideDialogManagerWithAdBlockProvider,
            provideSessionManagerProvider,
            provideSiteSettingsManagerProvider,
            provideSchemeManagerProvider);

    this.customAdBlockWebViewMembersInjector =
        CustomAdBlockWebView_MembersInjector.create(
            provideAnalyticsProvider,
            provideSearchManagerProvider,
            provideDialogManagerWithAdBlockProvider,
            provideSessionManagerProvider,
            provideSiteSettingsManagerProvider,
            provideSchemeManagerProvider,
            provideAdBlockerProvider);

    // The broadcast receiver gets analytics, preferences, the dialog manager and session.
    this.actionBroadcastReceiverMembersInjector =
        ActionBroadcastReceiver_MembersInjector.create(
            provideAnalyticsProvider,
            providePreferencesProvider,
            provideDialogManagerWithAdBlockProvider,
            provideSessionManagerProvider);

    // The report fragment with ad block takes logs, reports, session, analytics, tabs, search and
    // the ad blocker.
    this.reportWithAdBlockFragmentMembersInjector =
        ReportWithAdBlockFragment_MembersInjector.create(
            provideLogManagerProvider,
            provideReportManagerProvider,
            provideSessionManagerProvider,
            provideAnalyticsProvider,
            provideTabsManagerProvider,
            provideSearchManagerProvider,
            provideAdBlockerProvider);

    this.adBlockerConfigBottomDialogMembersInjector =
        AdBlockerConfigBottomDialog_MembersInjector.create(
            provideAdBlockerProvider,
            provideTabsManagerProvider,
            providePreferencesProvider,
            provideAnalyticsProvider);

    // The settings fragment takes eleven providers, ending with the ad blocker and the update task
    // manager.
    this.settingsFragmentMembersInjector =
        SettingsFragment_MembersInjector.create(
            provideSearchManagerProvider,
            provideSessionManagerProvider,
            provideDBStorageProvider,
            provideHistoryManagerProvider,
            provideAnalyticsProvider,
            provideDialogManagerWithAdBlockProvider,
            provideTabsManagerProvider,
            providePreferencesProvider,
            provideActivityMediatorProvider,
            provideAdBlockerProvider,
            provideUpdateTaskManagerProvider);

    // AdBlockerImp receives only the ReportManager provider.
    this.adBlockerImpMembersInjector =
        AdBlockerImp_MembersInjector.create(provideReportManagerProvider);

    // An instance passed to inject(ReportManager) is filled with session, search, logs,
    // preferences and tabs.
    this.reportManagerMembersInjector =
        ReportManager_MembersInjector.create(
            provideSessionManagerProvider,
            provideSearchManagerProvider,
            provideLogManagerProvider,
            providePreferencesProvider,
            provideTabsManagerProvider);

    this.urlParserMembersInjector =
        UrlParser_MembersInjector.create(provideSearchManagerProvider, provideSchemeManagerProvider);

    // The address suggestion adapter combines the uncached suggestion provider with history,
    // preferences and scheme.
    this.addressSuggestionAdapterMembersInjector =
        AddressSuggestionAdapter_MembersInjector.create(
            provideSuggestionManagerProvider,
            provideHistoryManagerProvider,
            providePreferencesProvider,
            provideSchemeManagerProvider);

    // Last injector assigned; it needs only analytics.
    this.gcmHandleServiceMembersInjector =
        GcmHandleService_MembersInjector.create(provideAnalyticsProvider);
  }

  /**
   * Every inject override follows this pattern. It forwards to the injector assigned in initialize
   * and fills the argument in place, and cached dependencies are created on first use.
   */
  @Override
  public final void inject(App application) {
    appMembersInjector.injectMembers(application);
  }

  @Override
  public final void inject(InstallAppReferrerReceiver injectingInstallAppReferrerReceiver) {
    installAppReferrerReceiverMembersInjector.injectMembers(injectingInstallAppReferrerReceiver);
  }

  @Override
  public final void inject(HomeActivity injectingActivity) {
    homeActivityMembersInjector.injectMembers(injectingActivity);
  }

  @Override
  public final void inject(TabsFragment injectingTabsFragment) {
    tabsFragmentMembersInjector.injectMembers(injectingTabsFragment);
  }

  @Override
  public final void inject(Tab injectingTab) {
    tabMembersInjector.injectMembers(injectingTab);
  }

  @Override
  public final void inject(HomeSubMenuFactoryImpl injectingHomeSubMenuFactoryImpl) {
    homeSubMenuFactoryImplMembersInjector.injectMembers(injectingHomeSubMenuFactoryImpl);
  }

  @Override
  public final void inject(HomeSubMenuAdBlockerFactoryImpl injectingHomeSubMenuAdBlockerFactoryImpl) {
    homeSubMenuAdBlockerFactoryImplMembersInjector.injectMembers(
        injectingHomeSubMenuAdBlockerFactoryImpl);
  }

  @Override
  public final void inject(UpdateTaskManagerBaseImpl injectingUpdateTaskManagerBaseImpl) {
    updateTaskManagerBaseImplMembersInjector.injectMembers(injectingUpdateTaskManagerBaseImpl);
  }

  @Override
  public final void inject(UpdateTaskManagerWithAdBlock injectingUpdateTaskManagerWithAdBlock) {
    updateTaskManagerWithAdBlockMembersInjector.injectMembers(injectingUpdateTaskManagerWithAdBlock);
  }

  @Override
  public final void inject(AdBlockerDisableBottomDialog injectingAdBlockerDisableBottomDialog) {
    adBlockerDisableBottomDialogMembersInjector.injectMembers(injectingAdBlockerDisableBottomDialog);
  }

  @Override
  public final void inject(BookmarkMenuBottomDialog injectingBookmarkMenuBottomDialog) {
    bookmarkMenuBottomDialogMembersInjector.injectMembers(injectingBookmarkMenuBottomDialog);
  }

  @Override
  public final void inject(DownloadAdBlockDataBottomDialog injectingDownloadAdBlockDataBottomDialog) {
    downloadAdBlockDataBottomDialogMembersInjector.injectMembers(
        injectingDownloadAdBlockDataBottomDialog);
  }

  @Override
  public final void inject(DefaultBrowserDialog injectingDefaultBrowserDialog) {
    defaultBrowserDialogMembersInjector.injectMembers(injectingDefaultBrowserDialog);
  }

  @Override
  public final void inject(BookmarksFragment injectingBookmarksFragment) {
    bookmarksFragmentMembersInjector.injectMembers(injectingBookmarksFragment);
  }

  @Override
  public final void inject(DownloadService injectingDownloadService) {
    downloadServiceMembersInjector.injectMembers(injectingDownloadService);
  }

  @Override
  public final void inject(CustomHistoryWebView injectingWebView) {
    customHistoryWebViewMembersInjector.injectMembers(injectingWebView);
  }

  @Override
  public final void inject(CustomAdBlockWebView injectingCustomAdBlockWebView) {
    customAdBlockWebViewMembersInjector.injectMembers(injectingCustomAdBlockWebView);
  }

  @Override
  public final void inject(ActionBroadcastReceiver actionBroadcastReceiver) {
    actionBroadcastReceiverMembersInjector.injectMembers(actionBroadcastReceiver);
  }

  @Override
  public final void inject(ReportWithAdBlockFragment injectingFragment) {
    reportWithAdBlockFragmentMembersInjector.injectMembers(injectingFragment);
  }

  @Override
  public final void inject(AdBlockerConfigBottomDialog injectingAdBlockerConfigBottomDialog) {
    adBlockerConfigBottomDialogMembersInjector.injectMembers(injectingAdBlockerConfigBottomDialog);
  }

  @Override
  public final void inject(SettingsFragment injectingFragment) {
    settingsFragmentMembersInjector.injectMembers(injectingFragment);
  }

  @Override
  public final void inject(AdBlockerImp injectingAdBlockerImp) {
    adBlockerImpMembersInjector.injectMembers(injectingAdBlockerImp);
  }

  @Override
  public final void inject(ReportManager injectingReportManager) {
    reportManagerMembersInjector.injectMembers(injectingReportManager);
  }

  @Override
  public final void inject(UrlParser injectingUrlParser) {
    urlParserMembersInjector.injectMembers(injectingUrlParser);
  }

  @Override
  public final void inject(AddressSuggestionAdapter injectingAdapter) {
    addressSuggestionAdapterMembersInjector.injectMembers(injectingAdapter);
  }

  @Override
  public final void inject(GcmHandleService injectingGcmHandleService) {
    gcmHandleServiceMembersInjector.injectMembers(injectingGcmHandleService);
  }

  /**
   * Each call makes a new child component, so a report fragment cached in one child is not seen by
   * another.
   */
  @Override
  public final ReportComponent createReportComponent(ReportModule reportModule) {
    return new ReportComponentImpl(reportModule);
  }

  /**
   * A non-static inner class, so each child keeps a reference to the DaggerAppComponent that
   * created it.
   */
  private final class ReportComponentImpl implements ReportComponent {
    private final ReportModule reportModule;

    /**
     * Wrapped in DoubleCheck, so every ReportActivity injected through the same child receives the
     * same BaseReportFragment.
     */
    private Provider<BaseReportFragment> provideReportFragmentProvider;

    private MembersInjector<ReportActivity> reportActivityMembersInjector;

    private ReportComponentImpl(ReportModule reportModuleParam) {
      // Preconditions.checkNotNull throws NullPointerException on a null module. The field must be
      // set before initialize, because initialize reads the field rather than its parameter.
      this.reportModule = Preconditions.checkNotNull(reportModuleParam);
      initialize(reportModuleParam);
    }

    private void initialize(final ReportModule reportModuleParam) {

      this.provideReportFragmentProvider =
          DoubleCheck.provider(ReportModule_ProvideReportFragmentFactory.create(reportModule));

      this.reportActivityMembersInjector =
          ReportActivity_MembersInjector.create(provideReportFragmentProvider);
    }

    /**
     * The only injection point of the child graph; the parent has no ReportActivity overload.
     */
    @Override
    public final void inject(ReportActivity injectingReportActivity) {
      reportActivityMembersInjector.injectMembers(injectingReportActivity);
    }
  }

  /**
   * Holds the five modules that initialize reads, all starting as null. The public
   * DaggerAppComponent constructor consumes the filled-in builder.
   */
  public static final class Builder {
    public AppModule appModule;

    public DataModule dataModule;

    /**
     * TabModule supplies storage, the dialog manager, site settings, the ad blocker, the update
     * task manager, the home sub-menu factory and the CustomWebViewClient.
     */
    public TabModule tabModule;

    public NetworkModule networkModule;

    public ApiModule apiModule;

    /**
     * Private, so within this class only newBuilder creates instances.
     */
    private Builder() {}
  }
}
