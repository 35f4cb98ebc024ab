/*
 * Fills the thirteen injected fields of a HomeSubMenuAdBlockerFactoryImpl from one javax.inject
 * Provider each: the twelve it inherits and its own adBlocker. create builds an instance from the
 * providers. injectMembers then reads each provider and assigns the result straight to its field,
 * in declaration order. The injector holds no other state, so one instance can fill any number of
 * targets; whether those targets share manager objects depends on what each Provider returns.
 */
package com.web.browser.ui.widgets.submenu;

import com.web.browser.db.DBStorage;
import com.web.browser.managers.ActivityMediator;
import com.web.browser.managers.AdBlocker;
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

public final class HomeSubMenuAdBlockerFactoryImpl_MembersInjector implements MembersInjector<HomeSubMenuAdBlockerFactoryImpl> {
    /**
     * The provider fields are final and set once in the private constructor; their order mirrors
     * the parameter order of create and of the constructor.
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
    private final Provider<AdBlocker> adBlockerProvider;

    /**
     * This is the only way to obtain an instance, since the constructor is private. Each parameter
     * has a distinct Provider type, so the compiler rejects a call with the arguments out of
     * order.
     */
    public static MembersInjector<HomeSubMenuAdBlockerFactoryImpl> create(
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
        Provider<WebPermissionManager> webPermissionManagerProvider,
        Provider<AdBlocker> adBlockerProvider
    ) {
        return new HomeSubMenuAdBlockerFactoryImpl_MembersInjector(tabsManagerProvider, sessionManagerProvider,
                                                         analyticsProvider, activityMediatorProvider, preferencesProvider,
                                                         dialogManagerProvider, historyManagerProvider, updateTaskManagerProvider,
                                                         apiServiceProvider, dbStorageProvider, schemeManagerProvider,
                                                         webPermissionManagerProvider, adBlockerProvider
        );
    }

    @Override
    public final void injectMembers(HomeSubMenuAdBlockerFactoryImpl member) {
        // A null target fails at once with a NullPointerException, before any provider is read.
        if (member == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // get() is called afresh on each injection; a provider bound without a scope can hand each
        // target a new instance, while a scoped one returns the same object every time.
        member.tabsManager = this.tabsManagerProvider.get();
        member.sessionManager = this.sessionManagerProvider.get();
        member.analytics = this.analyticsProvider.get();
        member.activityMediator = this.activityMediatorProvider.get();
        member.preferences = this.preferencesProvider.get();
        member.dialogManager = this.dialogManagerProvider.get();
        member.historyManager = this.historyManagerProvider.get();
        // The field receives the UpdateTaskManager type, but the target later casts it to
        // UpdateTaskManagerWithAdBlock, so this provider must supply that subclass.
        member.updateTaskManager = this.updateTaskManagerProvider.get();
        member.apiService = this.apiServiceProvider.get();
        member.dbStorage = this.dbStorageProvider.get();
        member.schemeManager = this.schemeManagerProvider.get();
        member.webPermissionManager = this.webPermissionManagerProvider.get();
        // adBlocker is the only field declared in the target class itself; the rest are inherited.
        member.adBlocker = this.adBlockerProvider.get();
    }

    private HomeSubMenuAdBlockerFactoryImpl_MembersInjector(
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
        Provider<WebPermissionManager> webPermissionManagerProvider,
        Provider<AdBlocker> adBlockerProvider
    ) {
        // These checks run only when Java assertions are enabled; otherwise a null provider is
        // stored and surfaces as a NullPointerException when injectMembers calls get().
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
        assert adBlockerProvider != null;
        this.adBlockerProvider = adBlockerProvider;
    }
}
