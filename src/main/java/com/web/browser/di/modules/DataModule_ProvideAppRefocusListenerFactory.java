/*
 * Adapts DataModule.provideAppRefocusListener to the Factory interface by holding one Provider per
 * argument and resolving all four on each get(). The factory keeps no instance, so each get()
 * builds a new AppRefocusManager. Through the module method, that new manager is also registered
 * again as an activity lifecycle callback.
 */
package com.web.browser.di.modules;

import android.app.Application;

import com.web.browser.managers.Analytics;
import com.web.browser.managers.AppRefocusManager;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideAppRefocusListenerFactory
    implements Factory<AppRefocusManager> {
  private final DataModule module;
  private final Provider<Application> applicationProvider;
  private final Provider<Analytics> analyticsProvider;
  private final Provider<Preferences> preferencesProvider;
  private final Provider<SessionManager> sessionManagerProvider;

  private DataModule_ProvideAppRefocusListenerFactory(
      DataModule module,
      Provider<Application> applicationProvider,
      Provider<Analytics> analyticsProvider,
      Provider<Preferences> preferencesProvider,
      Provider<SessionManager> sessionManagerProvider) {
    // These null checks run only when Java assertions are enabled; otherwise a null provider is
    // stored and fails later inside get().
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public AppRefocusManager get() {
    // Providers are resolved in argument order: application, analytics, preferences, session
    // manager. A null result from the module method becomes a NullPointerException carrying the
    // message below.
    return Preconditions.checkNotNull(
        DataModule.provideAppRefocusListener(
            applicationProvider.get(),
            analyticsProvider.get(),
            preferencesProvider.get(),
            sessionManagerProvider.get()),
         "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point in place of the private constructor; it only wraps the providers and
   * resolves none of them.
   */
  public static Factory<AppRefocusManager> create(
      DataModule module,
      Provider<Application> applicationProvider,
      Provider<Analytics> analyticsProvider,
      Provider<Preferences> preferencesProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new DataModule_ProvideAppRefocusListenerFactory(
        module, applicationProvider, analyticsProvider, preferencesProvider, sessionManagerProvider);
  }
}
