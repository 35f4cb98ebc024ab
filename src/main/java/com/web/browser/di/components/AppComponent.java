/*
 * Declares the injection entry points of the application graph. Each inject overload takes an
 * object that already exists, fills its injected members in place and returns nothing.
 * createReportComponent opens a child graph from a ReportModule. DaggerAppComponent implements
 * every overload by handing the object to the members injector it built once for that type.
 */
package com.web.browser.di.components;

import com.web.browser.App;
import com.web.browser.components.UrlParser;
import com.web.browser.di.modules.ReportModule;
import com.web.browser.managers.AdBlockerImp;
import com.web.browser.managers.ReportManager;
import com.web.browser.managers.UpdateTaskManagerBaseImpl;
import com.web.browser.managers.UpdateTaskManagerWithAdBlock;
import com.web.browser.services.DownloadService;
import com.web.browser.services.GcmHandleService;
import com.web.browser.ui.activity.HomeActivity;
import com.web.browser.ui.adapters.AddressSuggestionAdapter;
import com.web.browser.ui.dialogs.AdBlockerConfigBottomDialog;
import com.web.browser.ui.dialogs.AdBlockerDisableBottomDialog;
import com.web.browser.ui.dialogs.BookmarkMenuBottomDialog;
import com.web.browser.ui.dialogs.DefaultBrowserDialog;
import com.web.browser.ui.dialogs.DownloadAdBlockDataBottomDialog;
import com.web.browser.ui.fragments.BookmarksFragment;
import com.web.browser.ui.fragments.ReportWithAdBlockFragment;
import com.web.browser.ui.fragments.SettingsFragment;
import com.web.browser.ui.fragments.TabsFragment;
import com.web.browser.ui.widgets.CustomAdBlockWebView;
import com.web.browser.ui.widgets.CustomHistoryWebView;
import com.web.browser.ui.widgets.Tab;
import com.web.browser.ui.widgets.submenu.HomeSubMenuAdBlockerFactoryImpl;
import com.web.browser.ui.widgets.submenu.HomeSubMenuFactoryImpl;
import com.web.browser.utils.ActionBroadcastReceiver;
import com.web.browser.utils.InstallAppReferrerReceiver;

import javax.inject.Singleton;

/**
 * The scope ties the DoubleCheck-wrapped providers in DaggerAppComponent to one component object,
 * so building two components gives two separate sets of shared managers.
 */
@Singleton
public interface AppComponent {

    /**
     * Overloads are chosen by the static type of the argument, so the injector used is the one
     * built for that listed type.
     */
    void inject(App injectingApplication);

    void inject(InstallAppReferrerReceiver injectingInstallAppReferrerReceiver);

    void inject(HomeActivity injectingActivity);

    void inject(TabsFragment injectingTabsFragment);

    void inject(Tab injectingTab);

    void inject(HomeSubMenuFactoryImpl injectingHomeSubMenuFactoryImpl);

    void inject(HomeSubMenuAdBlockerFactoryImpl injectingHomeSubMenuAdBlockerFactoryImpl);

    void inject(UpdateTaskManagerBaseImpl injectingUpdateTaskManagerBaseImpl);

    /**
     * The ad-block variant receives the same members as the base overload above, plus the ad
     * blocker.
     */
    void inject(UpdateTaskManagerWithAdBlock injectingUpdateTaskManagerWithAdBlock);

    void inject(AdBlockerDisableBottomDialog injectingAdBlockerDisableBottomDialog);

    void inject(BookmarkMenuBottomDialog injectingBookmarkMenuBottomDialog);

    void inject(DownloadAdBlockDataBottomDialog injectingDownloadAdBlockDataBottomDialog);

    void inject(DefaultBrowserDialog injectingDefaultBrowserDialog);

    void inject(BookmarksFragment injectingBookmarksFragment);

    void inject(DownloadService injectingDownloadService);

    /**
     * The two web view overloads differ only in the ad blocker, which CustomAdBlockWebView gets on
     * top of the six providers both share.
     */
    void inject(CustomHistoryWebView injectingWebView);

    void inject(CustomAdBlockWebView injectingCustomAdBlockWebView);

    void inject(ActionBroadcastReceiver actionBroadcastReceiver);

    void inject(ReportWithAdBlockFragment injectingFragment);

    void inject(AdBlockerConfigBottomDialog injectingAdBlockerConfigBottomDialog);

    void inject(SettingsFragment injectingFragment);

    void inject(AdBlockerImp injectingAdBlockerImp);

    void inject(ReportManager injectingReportManager);

    void inject(UrlParser injectingUrlParser);

    void inject(AddressSuggestionAdapter injectingAdapter);

    void inject(GcmHandleService injectingGcmHandleService);

    /**
     * Each call yields a new child component, and its report fragment is cached per child, not
     * across calls.
     */
    ReportComponent createReportComponent(ReportModule reportModule);
}
