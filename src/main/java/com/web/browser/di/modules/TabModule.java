/*
 * Builds the ad-blocking variants of tab-level services: web view client, dialog manager, ad
 * blocker, database helper, home sub-menu factory, update task manager and permission manager.
 * Several providers cast their interface arguments to concrete classes. They therefore work only
 * with the implementations that the other methods here return.
 */
package com.web.browser.di.modules;

import android.app.Application;

import com.web.browser.components.CustomWebViewClient;
import com.web.browser.db.BrowsingDBHelper;
import com.web.browser.db.DBStorage;
import com.web.browser.managers.AdBlocker;
import com.web.browser.managers.AdBlockerImp;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.DialogManager;
import com.web.browser.managers.DialogManagerWithAdBlock;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.UpdateTaskManager;
import com.web.browser.managers.UpdateTaskManagerWithAdBlock;
import com.web.browser.managers.WebPermissionManager;
import com.web.browser.network.AdBlockWebViewClient;
import com.web.browser.ui.adapters.HomeSubMenuAdapter;
import com.web.browser.ui.models.BaseAdapterLabelItem;
import com.web.browser.ui.models.HomeSubMenuFactory;
import com.web.browser.ui.widgets.submenu.HomeSubMenuAdBlockerFactoryImpl;

import javax.inject.Singleton;

/**
 * Module providing some managers
 */
public class TabModule {

    public static CustomWebViewClient provideCustomWebViewClient(AdBlocker adBlocker, DialogManager dialogManager) {
        // The cast requires the DialogManager to be a DialogManagerWithAdBlock, which
        // provideDialogManager returns; any other implementation throws ClassCastException.
        return new AdBlockWebViewClient(adBlocker, (DialogManagerWithAdBlock) dialogManager);
    }

    public static DialogManager provideDialogManager() {
        // Without @Singleton, each call returns a fresh DialogManagerWithAdBlock.
        return new DialogManagerWithAdBlock();
    }

    @Singleton
    public static AdBlocker provideAdBlocker(Preferences preferences, DBStorage storage,
                                      Analytics analytics) {
        // The storage must be the BrowsingDBHelper built by provideDBStorage. That same object
        // then serves as AdBlockerImp's DBAdBlockStorage.
        return new AdBlockerImp(preferences, (BrowsingDBHelper) storage, analytics);
    }

    @Singleton
    public static DBStorage provideDBStorage(Application application, Preferences preferences) {
        return new BrowsingDBHelper(application, preferences);
    }

    public static HomeSubMenuFactory<BaseAdapterLabelItem<HomeSubMenuAdapter.Type>> provideHomeSubMenuFactory() {
        return new HomeSubMenuAdBlockerFactoryImpl();
    }

    @Singleton
    public static UpdateTaskManager provideUpdateTaskManager(AdBlocker adBlocker) {
        return new UpdateTaskManagerWithAdBlock(adBlocker);
    }

    @Singleton
    public static WebPermissionManager provideWebPermissionManager(DBStorage storage, DialogManager dialogManager) {
        // Shares the singleton DBStorage with the ad blocker and history, while the dialog manager
        // passed in is whichever instance this request resolved.
        return new WebPermissionManager(storage, dialogManager);
    }
}
