/*
 * Records the fully qualified name of the class used as the lazy map key for the binds entry.
 */
package com.priterex.stockflow.ui.inward;

public final class InwardViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.priterex.stockflow.ui.inward.InwardViewModel";

  static InwardViewModel keepFieldType;
}
