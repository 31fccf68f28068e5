/*
 * Exposes KeyModule.provide as a Dagger Factory of Boolean. create returns one shared instance,
 * and get boxes the true that provide returns.
 */
package com.priterex.stockflow.ui.faulty;

import dagger.internal.Factory;

public final class FaultyViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FaultyViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FaultyViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder idiom: INSTANCE is built only when create first loads this nested class, and the
   * JVM's class initialization makes that happen once.
   */
  private static final class InstanceHolder {
    static final FaultyViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FaultyViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
