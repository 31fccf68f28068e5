/*
 * Registers ActivityLogViewModel in Dagger map bindings. BindsModule binds the view model into the
 * ViewModel map under its lazy class key, and KeyModule puts true under the same key in a boolean
 * map.
 */
package com.priterex.stockflow.ui.activity;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ActivityLogViewModel_HiltModules {
  private ActivityLogViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ActivityLogViewModel.class)
    public abstract ViewModel binds(ActivityLogViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ActivityLogViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
