/*
 * Fills the four @Inject fields of AdBlockerConfigBottomDialog from Dagger providers. create
 * builds the injector once from the providers, and injectMembers, called for each dialog instance,
 * stores the result of every provider's get() in the matching field. The providers are kept for
 * the injector's lifetime and are read again on each call.
 */
package com.web.browser.ui.dialogs;

import com.web.browser.managers.AdBlocker;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.TabsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AdBlockerConfigBottomDialog_MembersInjector
    implements MembersInjector<AdBlockerConfigBottomDialog> {
  private final Provider<AdBlocker> adBlockerProvider;
  private final Provider<TabsManager> tabsManagerProvider;
  private final Provider<Preferences> preferencesProvider;
  private final Provider<Analytics> analyticsProvider;

  private AdBlockerConfigBottomDialog_MembersInjector(
      Provider<AdBlocker> adBlockerProvider,
      Provider<TabsManager> tabsManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<Analytics> analyticsProvider) {
    // These asserts only run when Java assertions are enabled; otherwise a null provider is stored
    // and fails later with a NullPointerException inside injectMembers.
    assert adBlockerProvider != null;
    this.adBlockerProvider = adBlockerProvider;
    assert tabsManagerProvider != null;
    this.tabsManagerProvider = tabsManagerProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<AdBlockerConfigBottomDialog> create(
      Provider<AdBlocker> adBlockerProvider,
      Provider<TabsManager> tabsManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<Analytics> analyticsProvider) {
    return new AdBlockerConfigBottomDialog_MembersInjector(
        adBlockerProvider, tabsManagerProvider, preferencesProvider, analyticsProvider);
  }

  @Override
  public void injectMembers(AdBlockerConfigBottomDialog instance) {
    // A null target is rejected up front, before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Whether get() returns a shared or a new object depends on how each provider is bound, not on
    // this code.
    instance.adBlocker = adBlockerProvider.get();
    instance.tabsManager = tabsManagerProvider.get();
    instance.preferences = preferencesProvider.get();
    instance.analytics = analyticsProvider.get();
  }
}
