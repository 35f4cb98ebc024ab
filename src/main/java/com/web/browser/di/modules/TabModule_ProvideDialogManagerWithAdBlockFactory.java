/*
 * Supplies the DialogManager from the no-argument static TabModule.provideDialogManager, with a
 * null check on the result.
 */
package com.web.browser.di.modules;

import com.web.browser.managers.DialogManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Named after the DialogManagerWithAdBlock it builds; the module method is provideDialogManager.
 */
public final class TabModule_ProvideDialogManagerWithAdBlockFactory implements Factory<DialogManager> {
  private final TabModule module;

  private TabModule_ProvideDialogManagerWithAdBlockFactory(TabModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public DialogManager get() {
    // No provider feeds this method, so the factory has no dependency beyond the module handed to
    // create().
    return Preconditions.checkNotNull(
        TabModule.provideDialogManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DialogManager> create(TabModule module) {
    return new TabModule_ProvideDialogManagerWithAdBlockFactory(module);
  }
}
