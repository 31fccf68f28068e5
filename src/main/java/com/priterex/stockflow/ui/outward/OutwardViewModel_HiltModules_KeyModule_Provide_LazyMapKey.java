package com.priterex.stockflow.ui.outward;

/**
 * Holds the @LazyClassKey value used by KeyModule.provide.
 */
public final class OutwardViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Field typed as the keyed class so that class stays referenced.
  static OutwardViewModel keepFieldType;

  // Name referenced by @LazyClassKey.
  public static String lazyClassKeyName = "com.priterex.stockflow.ui.outward.OutwardViewModel";
}
