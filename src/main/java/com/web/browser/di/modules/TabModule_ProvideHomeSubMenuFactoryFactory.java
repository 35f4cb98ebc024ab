/*
 * Supplies the home sub-menu factory, typed over label items keyed by HomeSubMenuAdapter.Type,
 * from the static no-argument TabModule.provideHomeSubMenuFactory.
 */
package com.web.browser.di.modules;

import com.web.browser.ui.adapters.HomeSubMenuAdapter;
import com.web.browser.ui.models.BaseAdapterLabelItem;
import com.web.browser.ui.models.HomeSubMenuFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TabModule_ProvideHomeSubMenuFactoryFactory implements Factory<HomeSubMenuFactory<BaseAdapterLabelItem<HomeSubMenuAdapter.Type>>> {
  private final TabModule module;

  private TabModule_ProvideHomeSubMenuFactoryFactory(TabModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public HomeSubMenuFactory<BaseAdapterLabelItem<HomeSubMenuAdapter.Type>> get() {
    // The injected type must match this full generic type; a HomeSubMenuFactory with another type
    // argument is a different key and is not met by this factory.
    return Preconditions.checkNotNull(
        TabModule.provideHomeSubMenuFactory(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HomeSubMenuFactory<BaseAdapterLabelItem<HomeSubMenuAdapter.Type>>> create(TabModule module) {
    return new TabModule_ProvideHomeSubMenuFactoryFactory(module);
  }
}
