/*
 * Adds InwardViewModel to two Dagger maps keyed lazily by its class. In BindsModule's map the
 * entry is the view model itself, typed as ViewModel, and in KeyModule's map it is the constant
 * true.
 */
package com.priterex.stockflow.ui.inward;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class InwardViewModel_HiltModules {
  private InwardViewModel_HiltModules() {
  }

  @dagger.Module
  @SuppressWarnings({
      "unchecked",
      "rawtypes"
  })
  public abstract static class BindsModule {
    private BindsModule() {
    }

    // Abstract with no body, so Dagger fills this map entry by reusing the existing
    // InwardViewModel binding.
    @Binds
    @IntoMap
    @LazyClassKey(InwardViewModel.class)
    public abstract ViewModel binds(InwardViewModel vm);
  }

  @dagger.Module
  @SuppressWarnings({
      "unchecked",
      "rawtypes"
  })
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(InwardViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
