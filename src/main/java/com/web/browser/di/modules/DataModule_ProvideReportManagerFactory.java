/*
 * Wraps DataModule.provideReportManager, which takes no arguments. get() therefore returns a new
 * ReportManager on each call and throws a NullPointerException if that call yields null.
 */
package com.web.browser.di.modules;

import com.web.browser.managers.ReportManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataModule_ProvideReportManagerFactory implements Factory<ReportManager> {
  private final DataModule module;

  private DataModule_ProvideReportManagerFactory(DataModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ReportManager get() {
    return Preconditions.checkNotNull(
        DataModule.provideReportManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ReportManager> create(DataModule module) {
    return new DataModule_ProvideReportManagerFactory(module);
  }
}
