/*
 * Sets the four @Inject fields of AdBlockerDisableBottomDialog. One provider per field is captured
 * by create, and each injectMembers call asks every provider for a value and assigns it to the
 * dialog, in the order preferences, adBlocker, tabsManager, analytics.
 */
package com.web.browser.ui.dialogs;

import com.web.browser.managers.AdBlocker;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.TabsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AdBlockerDisableBottomDialog_MembersInjector
    implements MembersInjector<AdBlockerDisableBottomDialog> {
  private final Provider<Preferences> preferencesProvider;
  private final Provider<AdBlocker> adBlockerProvider;
  private final Provider<TabsManager> tabsManagerProvider;
  private final Provider<Analytics> analyticsProvider;

  private AdBlockerDisableBottomDialog_MembersInjector(
      Provider<Preferences> preferencesProvider,
      Provider<AdBlocker> adBlockerProvider,
      Provider<TabsManager> tabsManagerProvider,
      Provider<Analytics> analyticsProvider) {
    // The null checks are Java asserts and vanish when assertions are disabled; a null provider
    // then surfaces as a NullPointerException on the first injection.
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert adBlockerProvider != null;
    this.adBlockerProvider = adBlockerProvider;
    assert tabsManagerProvider != null;
    this.tabsManagerProvider = tabsManagerProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<AdBlockerDisableBottomDialog> create(
      Provider<Preferences> preferencesProvider,
      Provider<AdBlocker> adBlockerProvider,
      Provider<TabsManager> tabsManagerProvider,
      Provider<Analytics> analyticsProvider) {
    return new AdBlockerDisableBottomDialog_MembersInjector(
        preferencesProvider, adBlockerProvider, tabsManagerProvider, analyticsProvider);
  }

  @Override
  public void injectMembers(AdBlockerDisableBottomDialog instance) {
    // Fails fast on a null dialog instead of partway through the assignments.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A provider can hand out one shared object or a new one per get(); which one is fixed where
    // it is bound.
    instance.preferences = preferencesProvider.get();
    instance.adBlocker = adBlockerProvider.get();
    instance.tabsManager = tabsManagerProvider.get();
    instance.analytics = analyticsProvider.get();
  }
}
