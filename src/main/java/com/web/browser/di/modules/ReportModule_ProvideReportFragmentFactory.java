/*
 * Exposes ReportModule.provideReportFragment as a Factory of BaseReportFragment, calling it
 * through the stored module instance.
 */
package com.web.browser.di.modules;

import com.web.browser.ui.fragments.BaseReportFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ReportModule_ProvideReportFragmentFactory implements Factory<BaseReportFragment> {
  private final ReportModule module;

  private ReportModule_ProvideReportFragmentFactory(ReportModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public BaseReportFragment get() {
    // Each get() yields a fresh fragment, because the module method constructs one per call;
    // nothing is cached here.
    return Preconditions.checkNotNull(
        module.provideReportFragment(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BaseReportFragment> create(ReportModule module) {
    return new ReportModule_ProvideReportFragmentFactory(module);
  }
}
