/*
 * Fills a CustomAdBlockWebView with its managers. It holds one Provider per dependency, and
 * injectMembers asks each provider once per call and writes the result into the view's fields. The
 * six inherited CustomHistoryWebView fields come first and the AdBlocker last. Instances are built
 * only through create, because the constructor is private.
 */
package com.web.browser.ui.widgets;

import com.web.browser.managers.AdBlocker;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.DialogManager;
import com.web.browser.managers.SchemeManager;
import com.web.browser.managers.SearchManager;
import com.web.browser.managers.SessionManager;
import com.web.browser.managers.WebPermissionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the six fields inherited from CustomHistoryWebView and the subclass's AdBlocker.
 */
public final class CustomAdBlockWebView_MembersInjector
    implements MembersInjector<CustomAdBlockWebView> {
  /**
   * Six providers feed fields declared on CustomHistoryWebView, and the seventh feeds the
   * subclass's own adBlocker field; their order matches the order of the create parameters.
   */
  private final Provider<Analytics> analyticsProvider;
  private final Provider<SearchManager> searchManagerProvider;
  private final Provider<DialogManager> dialogManagerProvider;
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<WebPermissionManager> webPermissionManagerProvider;
  private final Provider<SchemeManager> schemeManagerProvider;
  private final Provider<AdBlocker> adBlockerProvider;

  private CustomAdBlockWebView_MembersInjector(
      Provider<Analytics> analyticsProvider,
      Provider<SearchManager> searchManagerProvider,
      Provider<DialogManager> dialogManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WebPermissionManager> webPermissionManagerProvider,
      Provider<SchemeManager> schemeManagerProvider,
      Provider<AdBlocker> adBlockerProvider) {
    // Assertions run only when the VM enables them, so without that a null provider is stored and
    // fails later, in injectMembers, as a NullPointerException from get().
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
    assert adBlockerProvider != null;
    this.adBlockerProvider = adBlockerProvider;
  }

  /**
   * The parameter order is part of the contract: callers must pass the providers in exactly this
   * order, because every type is distinct but positions are not checked beyond the types.
   */
  public static MembersInjector<CustomAdBlockWebView> create(
      Provider<Analytics> analyticsProvider,
      Provider<SearchManager> searchManagerProvider,
      Provider<DialogManager> dialogManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WebPermissionManager> webPermissionManagerProvider,
      Provider<SchemeManager> schemeManagerProvider,
      Provider<AdBlocker> adBlockerProvider) {
    return new CustomAdBlockWebView_MembersInjector(
        analyticsProvider,
        searchManagerProvider,
        dialogManagerProvider,
        sessionManagerProvider,
        webPermissionManagerProvider,
        schemeManagerProvider,
        adBlockerProvider);
  }

  @Override
  public void injectMembers(CustomAdBlockWebView instance) {
    // A null view is rejected up front, so no provider is asked for a value when there is nothing
    // to fill.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get() call may return a shared or a new object depending on the provider's scope;
    // injecting the same view twice asks every provider again and overwrites the fields.
    instance.analytics = analyticsProvider.get();
    instance.searchManager = searchManagerProvider.get();
    instance.dialogManager = dialogManagerProvider.get();
    instance.sessionManager = sessionManagerProvider.get();
    instance.webPermissionManager = webPermissionManagerProvider.get();
    instance.schemeManager = schemeManagerProvider.get();
    // The subclass's own field is filled after the inherited ones, so all the base managers are
    // already in place when adBlocker is set.
    instance.adBlocker = adBlockerProvider.get();
  }
}
