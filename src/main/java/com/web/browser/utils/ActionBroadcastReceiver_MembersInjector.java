/*
 * Dagger MembersInjector that fills the four package-private @Inject fields
 * ActionBroadcastReceiver inherits from BaseActionBroadcastReceiver. Each injectMembers call takes
 * one value from each Provider. Instances come only from create, since the constructor is private.
 */
package com.web.browser.utils;

import com.web.browser.managers.Analytics;
import com.web.browser.managers.DialogManager;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.SessionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActionBroadcastReceiver_MembersInjector
    implements MembersInjector<ActionBroadcastReceiver> {
  private final Provider<Analytics> analyticsProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<DialogManager> dialogManagerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  @Override
  public final void injectMembers(ActionBroadcastReceiver instance) {
    // A null instance fails at once with a NullPointerException, before any provider is asked for
    // a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on every injection, so whether receivers share a manager instance depends on
    // that provider's scope.
    instance.analytics = analyticsProvider.get();
    instance.preferences = preferencesProvider.get();
    instance.dialogManager = dialogManagerProvider.get();
    instance.sessionManager = sessionManagerProvider.get();
  }

  private ActionBroadcastReceiver_MembersInjector(
      Provider<Analytics> analyticsProvider,
      Provider<Preferences> preferencesProvider,
      Provider<DialogManager> dialogManagerProvider,
      Provider<SessionManager> sessionManagerProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider is stored and
    // fails later at get().
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert dialogManagerProvider != null;
    this.dialogManagerProvider = dialogManagerProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  public static MembersInjector<ActionBroadcastReceiver> create(
      Provider<Analytics> analyticsProvider,
      Provider<Preferences> preferencesProvider,
      Provider<DialogManager> dialogManagerProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new ActionBroadcastReceiver_MembersInjector(
        analyticsProvider, preferencesProvider, dialogManagerProvider, sessionManagerProvider);
  }
}
