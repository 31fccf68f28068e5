/*
 * Records the fully qualified name of the class used as the lazy map key for the KeyModule entry.
 */
package com.priterex.stockflow.ui.inward;

public final class InwardViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.priterex.stockflow.ui.inward.InwardViewModel";

  static InwardViewModel keepFieldType;
}
