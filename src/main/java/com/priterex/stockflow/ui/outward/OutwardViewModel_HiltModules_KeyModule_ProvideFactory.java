/*
 * Supplies the boolean map value for KeyModule by delegating to KeyModule.provide, using one
 * shared stateless factory.
 */
package com.priterex.stockflow.ui.outward;

import dagger.internal.Factory;

public final class OutwardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static OutwardViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return OutwardViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The single instance is built on first use of create(), and JVM class initialization makes that
   * creation thread-safe.
   */
  private static final class InstanceHolder {
    static final OutwardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OutwardViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
