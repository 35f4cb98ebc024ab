/*
 * Dagger MembersInjector for TabsFragment. create is the only entry point: it passes nine
 * providers to the private constructor, which asserts and stores each one. Every injectMembers
 * call then asks each provider once and assigns the result to the matching fragment field,
 * overwriting any value already there.
 */
package com.web.browser.ui.fragments;

import com.web.browser.managers.ActivityMediator;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.DialogManager;
import com.web.browser.managers.ImageLoader;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.SessionManager;
import com.web.browser.managers.TabsManager;
import com.web.browser.managers.UpdateTaskManager;
import com.web.browser.network.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TabsFragment_MembersInjector implements MembersInjector<TabsFragment> {
  /**
   * Each provider feeds exactly one field. Whether get() returns a shared object or a new one is
   * decided by the provider.
   */
  private final Provider<ImageLoader> imageLoaderProvider;
  private final Provider<TabsManager> tabsManagerProvider;
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<Preferences> preferencesProvider;
  private final Provider<UpdateTaskManager> updateTaskManagerProvider;
  private final Provider<DialogManager> dialogManagerProvider;
  private final Provider<Analytics> analyticsProvider;
  private final Provider<ActivityMediator> activityMediatorProvider;
  private final Provider<ApiService> apiServiceProvider;

  /**
   * Private, so all instances are made through create.
   */
  private TabsFragment_MembersInjector(
      Provider<ImageLoader> imageLoaderProvider,
      Provider<TabsManager> tabsManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<UpdateTaskManager> updateTaskManagerProvider,
      Provider<DialogManager> dialogManagerProvider,
      Provider<Analytics> analyticsProvider,
      Provider<ActivityMediator> activityMediatorProvider,
      Provider<ApiService> apiServiceProvider) {
    // assert is checked only when assertions are enabled. Otherwise a null provider is stored and
    // fails on its first get().
    assert imageLoaderProvider != null;
    this.imageLoaderProvider = imageLoaderProvider;
    assert tabsManagerProvider != null;
    this.tabsManagerProvider = tabsManagerProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert updateTaskManagerProvider != null;
    this.updateTaskManagerProvider = updateTaskManagerProvider;
    assert dialogManagerProvider != null;
    this.dialogManagerProvider = dialogManagerProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert activityMediatorProvider != null;
    this.activityMediatorProvider = activityMediatorProvider;
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
  }

  /**
   * The nine parameters have distinct Provider types, so passing them in the wrong order does not
   * compile.
   */
  public static MembersInjector<TabsFragment> create(
      Provider<ImageLoader> imageLoaderProvider,
      Provider<TabsManager> tabsManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<UpdateTaskManager> updateTaskManagerProvider,
      Provider<DialogManager> dialogManagerProvider,
      Provider<Analytics> analyticsProvider,
      Provider<ActivityMediator> activityMediatorProvider,
      Provider<ApiService> apiServiceProvider) {
    return new TabsFragment_MembersInjector(
        imageLoaderProvider,
        tabsManagerProvider,
        sessionManagerProvider,
        preferencesProvider,
        updateTaskManagerProvider,
        dialogManagerProvider,
        analyticsProvider,
        activityMediatorProvider,
        apiServiceProvider);
  }

  @Override
  public void injectMembers(TabsFragment instance) {
    // A null fragment is rejected before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Direct field writes: the fragment's fields must stay accessible from this package for this
    // class to compile.
    instance.imageLoader = imageLoaderProvider.get();
    instance.tabsManager = tabsManagerProvider.get();
    instance.sessionManager = sessionManagerProvider.get();
    instance.preferences = preferencesProvider.get();
    instance.updateTaskManager = updateTaskManagerProvider.get();
    instance.dialogManager = dialogManagerProvider.get();
    instance.analytics = analyticsProvider.get();
    instance.activityMediator = activityMediatorProvider.get();
    // The fields are set one after another, so a provider that throws leaves the earlier fields
    // assigned and the later ones unchanged.
    instance.apiService = apiServiceProvider.get();
  }
}
