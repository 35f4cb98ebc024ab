/*
 * Assigns the two @Inject fields of DownloadAdBlockDataBottomDialog. create captures a provider
 * for each field, and every injectMembers call stores a value from each provider in the dialog,
 * updateTaskManager first and analytics second.
 */
package com.web.browser.ui.dialogs;

import com.web.browser.managers.Analytics;
import com.web.browser.managers.UpdateTaskManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadAdBlockDataBottomDialog_MembersInjector
    implements MembersInjector<DownloadAdBlockDataBottomDialog> {
  private final Provider<UpdateTaskManager> updateTaskManagerProvider;
  private final Provider<Analytics> analyticsProvider;

  private DownloadAdBlockDataBottomDialog_MembersInjector(
      Provider<UpdateTaskManager> updateTaskManagerProvider,
      Provider<Analytics> analyticsProvider) {
    // Java asserts, active only when assertions are enabled; otherwise a null provider is stored
    // and throws on the first injection.
    assert updateTaskManagerProvider != null;
    this.updateTaskManagerProvider = updateTaskManagerProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<DownloadAdBlockDataBottomDialog> create(
      Provider<UpdateTaskManager> updateTaskManagerProvider,
      Provider<Analytics> analyticsProvider) {
    return new DownloadAdBlockDataBottomDialog_MembersInjector(
        updateTaskManagerProvider, analyticsProvider);
  }

  @Override
  public void injectMembers(DownloadAdBlockDataBottomDialog instance) {
    // A null dialog is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Shared or per-call instance depends on how each provider is bound.
    instance.updateTaskManager = updateTaskManagerProvider.get();
    instance.analytics = analyticsProvider.get();
  }
}
