/*
 * Registers OutwardViewModel in two Dagger map multibindings, both keyed lazily by its class: one
 * maps to the ViewModel itself, the other to a boolean entry.
 */
package com.priterex.stockflow.ui.outward;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class OutwardViewModel_HiltModules {
  private OutwardViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(OutwardViewModel.class)
    public abstract ViewModel binds(OutwardViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(OutwardViewModel.class)
    public static boolean provide() {
      // The value is always true, so the entry records only that the key is present.
      return true;
    }
  }
}
