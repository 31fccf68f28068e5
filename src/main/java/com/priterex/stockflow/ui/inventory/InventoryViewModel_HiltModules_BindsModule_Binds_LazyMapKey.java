/*
 * Records the fully qualified name of the class used as the lazy map key for the binds entry.
 */
package com.priterex.stockflow.ui.inventory;

public final class InventoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.priterex.stockflow.ui.inventory.InventoryViewModel";

  static InventoryViewModel keepFieldType;
}
