package com.priterex.stockflow.ui.outward;

/**
 * Holds the @LazyClassKey value used by BindsModule.binds.
 */
public final class OutwardViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Field typed as the keyed class so that class stays referenced.
  static OutwardViewModel keepFieldType;

  // Name referenced by @LazyClassKey.
  public static String lazyClassKeyName = "com.priterex.stockflow.ui.outward.OutwardViewModel";
}
