/*
 * Holds one Dagger provider per field of ReportWithAdBlockFragment. For each fragment passed to
 * injectMembers, it stores a value from every provider in the matching field: six fields come from
 * the report base class and one from the subclass. create is the only way to build it, and it
 * takes the providers in the same order as the fields.
 */
package com.web.browser.ui.fragments;

import com.web.browser.managers.AdBlocker;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.LogsHolder;
import com.web.browser.managers.ReportManager;
import com.web.browser.managers.SearchManager;
import com.web.browser.managers.SessionManager;
import com.web.browser.managers.TabsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the fields inherited from BaseReportFragment and the subclass's AdBlocker.
 */
public final class ReportWithAdBlockFragment_MembersInjector
    implements MembersInjector<ReportWithAdBlockFragment> {
  private final Provider<LogsHolder> logsHolderProvider;
  private final Provider<ReportManager> reportManagerProvider;
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<Analytics> analyticsProvider;
  private final Provider<TabsManager> tabsManagerProvider;
  private final Provider<SearchManager> searchManagerProvider;
  private final Provider<AdBlocker> adBlockerProvider;

  /**
   * Private, so instances come from create only.
   */
  private ReportWithAdBlockFragment_MembersInjector(
      Provider<LogsHolder> logsHolderProvider,
      Provider<ReportManager> reportManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<Analytics> analyticsProvider,
      Provider<TabsManager> tabsManagerProvider,
      Provider<SearchManager> searchManagerProvider,
      Provider<AdBlocker> adBlockerProvider) {
    // Each check is a Java assert and runs only when assertions are enabled; a null provider
    // otherwise shows up as a NullPointerException during injection.
    assert logsHolderProvider != null;
    this.logsHolderProvider = logsHolderProvider;
    assert reportManagerProvider != null;
    this.reportManagerProvider = reportManagerProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert tabsManagerProvider != null;
    this.tabsManagerProvider = tabsManagerProvider;
    assert searchManagerProvider != null;
    this.searchManagerProvider = searchManagerProvider;
    assert adBlockerProvider != null;
    this.adBlockerProvider = adBlockerProvider;
  }

  public static MembersInjector<ReportWithAdBlockFragment> create(
      Provider<LogsHolder> logsHolderProvider,
      Provider<ReportManager> reportManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<Analytics> analyticsProvider,
      Provider<TabsManager> tabsManagerProvider,
      Provider<SearchManager> searchManagerProvider,
      Provider<AdBlocker> adBlockerProvider) {
    // The arguments are positional, but every provider has a different type, so a swapped pair
    // would not compile.
    return new ReportWithAdBlockFragment_MembersInjector(
        logsHolderProvider,
        reportManagerProvider,
        sessionManagerProvider,
        analyticsProvider,
        tabsManagerProvider,
        searchManagerProvider,
        adBlockerProvider);
  }

  @Override
  public void injectMembers(ReportWithAdBlockFragment instance) {
    // A null fragment is rejected before any provider is touched, so no field is half-assigned.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base class fields are assigned first, in declaration order; whether get() returns a shared
    // or a new object depends on each provider's binding.
    instance.logsHolder = logsHolderProvider.get();
    instance.reportManager = reportManagerProvider.get();
    instance.sessionManager = sessionManagerProvider.get();
    instance.analytics = analyticsProvider.get();
    instance.tabsManager = tabsManagerProvider.get();
    instance.searchManager = searchManagerProvider.get();
    // The subclass's own field is assigned last, after all inherited ones.
    instance.adBlocker = adBlockerProvider.get();
  }
}
