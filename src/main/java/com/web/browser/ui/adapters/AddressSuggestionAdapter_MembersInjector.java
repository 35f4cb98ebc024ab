/*
 * Fills the four injected fields of an AddressSuggestionAdapter from Dagger providers. create
 * wraps the providers once. Each later injectMembers call asks every provider for a value and
 * writes it into the given adapter.
 */
package com.web.browser.ui.adapters;

import com.web.browser.managers.HistoryManager;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.SchemeManager;
import com.web.browser.managers.SuggestionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddressSuggestionAdapter_MembersInjector
    implements MembersInjector<AddressSuggestionAdapter> {
  private final Provider<SuggestionManager> suggestionManagerProvider;
  private final Provider<HistoryManager> historyManagerProvider;
  private final Provider<Preferences> preferencesProvider;
  private final Provider<SchemeManager> schemeManagerProvider;

  private AddressSuggestionAdapter_MembersInjector(
      Provider<SuggestionManager> suggestionManagerProvider,
      Provider<HistoryManager> historyManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<SchemeManager> schemeManagerProvider) {
    // The asserts check for null only when assertions are enabled; otherwise a null provider is
    // stored and fails with a NullPointerException at the first injection.
    assert suggestionManagerProvider != null;
    this.suggestionManagerProvider = suggestionManagerProvider;
    assert historyManagerProvider != null;
    this.historyManagerProvider = historyManagerProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert schemeManagerProvider != null;
    this.schemeManagerProvider = schemeManagerProvider;
  }

  /**
   * create is the only way to build one, since the constructor is private.
   */
  public static MembersInjector<AddressSuggestionAdapter> create(
      Provider<SuggestionManager> suggestionManagerProvider,
      Provider<HistoryManager> historyManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<SchemeManager> schemeManagerProvider) {
    return new AddressSuggestionAdapter_MembersInjector(
        suggestionManagerProvider,
        historyManagerProvider,
        preferencesProvider,
        schemeManagerProvider);
  }

  @Override
  public void injectMembers(AddressSuggestionAdapter instance) {
    // A null adapter is rejected before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Values are taken in this order, one get per provider per call; nothing is cached here
    // between calls.
    instance.suggestionManager = suggestionManagerProvider.get();
    instance.historyManager = historyManagerProvider.get();
    instance.preferences = preferencesProvider.get();
    instance.schemeManager = schemeManagerProvider.get();
  }
}
