/*
 * Dagger members injector for Tab: it holds one Provider per injected field and, in injectMembers,
 * assigns each field from its provider's get. Eight of the nine fields are inherited by Tab, and
 * adBlocker is declared on Tab itself. Instances come only from create. Because Tab's constructor
 * requests injection through the app component, the fields are set before createWebView or any
 * other Tab method runs.
 */
package com.web.browser.ui.widgets;

import android.app.Application;

import com.web.browser.components.CustomWebViewClient;
import com.web.browser.managers.AdBlocker;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.ImageLoader;
import com.web.browser.managers.LogsHolder;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.SessionManager;
import com.web.browser.managers.WebPermissionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Tab_MembersInjector implements MembersInjector<Tab> {
  private final Provider<CustomWebViewClient> webViewClientProvider;
  private final Provider<Application> applicationProvider;
  private final Provider<ImageLoader> imageLoaderProvider;
  private final Provider<Analytics> analyticsProvider;
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<Preferences> preferencesProvider;
  private final Provider<LogsHolder> logsHolderProvider;
  private final Provider<WebPermissionManager> permissionManagerProvider;
  private final Provider<AdBlocker> adBlockerProvider;

  /**
   * Private so that instances come only from create; each assert checks that a provider is
   * non-null, but only when Java assertions are enabled, so with them disabled a null provider is
   * stored and fails later at get.
   */
  private Tab_MembersInjector(
      Provider<CustomWebViewClient> webViewClientProvider,
      Provider<Application> applicationProvider,
      Provider<ImageLoader> imageLoaderProvider,
      Provider<Analytics> analyticsProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<LogsHolder> logsHolderProvider,
      Provider<WebPermissionManager> permissionManagerProvider,
      Provider<AdBlocker> adBlockerProvider) {
    assert webViewClientProvider != null;
    this.webViewClientProvider = webViewClientProvider;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert imageLoaderProvider != null;
    this.imageLoaderProvider = imageLoaderProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert logsHolderProvider != null;
    this.logsHolderProvider = logsHolderProvider;
    assert permissionManagerProvider != null;
    this.permissionManagerProvider = permissionManagerProvider;
    assert adBlockerProvider != null;
    this.adBlockerProvider = adBlockerProvider;
  }

  /**
   * Static factory that passes the providers through unchanged, in the same order.
   */
  public static MembersInjector<Tab> create(
      Provider<CustomWebViewClient> webViewClientProvider,
      Provider<Application> applicationProvider,
      Provider<ImageLoader> imageLoaderProvider,
      Provider<Analytics> analyticsProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<LogsHolder> logsHolderProvider,
      Provider<WebPermissionManager> permissionManagerProvider,
      Provider<AdBlocker> adBlockerProvider) {
    return new Tab_MembersInjector(
        webViewClientProvider,
        applicationProvider,
        imageLoaderProvider,
        analyticsProvider,
        sessionManagerProvider,
        preferencesProvider,
        logsHolderProvider,
        permissionManagerProvider,
        adBlockerProvider);
  }

  @Override
  public final void injectMembers(Tab instance) {
    // A null target fails fast with a NullPointerException before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get runs on every injection; whether it returns a fresh or a shared object depends on
    // how that provider is bound.
    instance.webViewClient = webViewClientProvider.get();
    instance.application = applicationProvider.get();
    instance.imageLoader = imageLoaderProvider.get();
    instance.analytics = analyticsProvider.get();
    instance.sessionManager = sessionManagerProvider.get();
    instance.preferences = preferencesProvider.get();
    instance.logsHolder = logsHolderProvider.get();
    instance.webPermissionManager = permissionManagerProvider.get();
    // adBlocker is the only field declared on Tab itself; Tab's onTabReady reads it, and refresh
    // uses the injected webViewClient and analytics.
    instance.adBlocker = adBlockerProvider.get();
  }
}
