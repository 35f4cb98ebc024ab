/*
 * Fills a CustomHistoryWebView with its six managers, analytics, search, dialog, session, web
 * permission and scheme handling. create stores one Provider for each, and each injectMembers call
 * pulls one value from every provider into the view's package-visible fields. The view must be
 * built before it is passed in, and the fields hold nothing until this runs.
 */
package com.web.browser.ui.widgets;

import com.web.browser.managers.Analytics;
import com.web.browser.managers.DialogManager;
import com.web.browser.managers.SchemeManager;
import com.web.browser.managers.SearchManager;
import com.web.browser.managers.SessionManager;
import com.web.browser.managers.WebPermissionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CustomHistoryWebView_MembersInjector
    implements MembersInjector<CustomHistoryWebView> {
  /**
   * Each provider lines up with the injected field of the same name; nothing else reads these
   * fields after construction.
   */
  private final Provider<Analytics> analyticsProvider;
  private final Provider<SearchManager> searchManagerProvider;
  private final Provider<DialogManager> dialogManagerProvider;
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<WebPermissionManager> webPermissionManagerProvider;
  private final Provider<SchemeManager> schemeManagerProvider;

  /**
   * The constructor is private, so create is the only way in; the null checks are assertions, so
   * with assertions off a null provider is stored silently.
   */
  private CustomHistoryWebView_MembersInjector(
      Provider<Analytics> analyticsProvider,
      Provider<SearchManager> searchManagerProvider,
      Provider<DialogManager> dialogManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WebPermissionManager> webPermissionManagerProvider,
      Provider<SchemeManager> schemeManagerProvider) {
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert searchManagerProvider != null;
    this.searchManagerProvider = searchManagerProvider;
    assert dialogManagerProvider != null;
    this.dialogManagerProvider = dialogManagerProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert webPermissionManagerProvider != null;
    this.webPermissionManagerProvider = webPermissionManagerProvider;
    assert schemeManagerProvider != null;
    this.schemeManagerProvider = schemeManagerProvider;
  }

  /**
   * The parameters are positional and must match the order of the fields.
   */
  public static MembersInjector<CustomHistoryWebView> create(
      Provider<Analytics> analyticsProvider,
      Provider<SearchManager> searchManagerProvider,
      Provider<DialogManager> dialogManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WebPermissionManager> webPermissionManagerProvider,
      Provider<SchemeManager> schemeManagerProvider) {
    return new CustomHistoryWebView_MembersInjector(
        analyticsProvider,
        searchManagerProvider,
        dialogManagerProvider,
        sessionManagerProvider,
        webPermissionManagerProvider,
        schemeManagerProvider);
  }

  @Override
  public void injectMembers(CustomHistoryWebView instance) {
    // A null instance throws at once, before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are set in declaration order; every call asks each provider again, so a repeated
    // injection replaces all six values.
    instance.analytics = analyticsProvider.get();
    instance.searchManager = searchManagerProvider.get();
    instance.dialogManager = dialogManagerProvider.get();
    instance.sessionManager = sessionManagerProvider.get();
    instance.webPermissionManager = webPermissionManagerProvider.get();
    instance.schemeManager = schemeManagerProvider.get();
  }
}
