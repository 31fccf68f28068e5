/*
 * Stores the class-name string for KeyModule's lazy DashboardViewModel key.
 */
package com.priterex.stockflow.ui.dashboard;

public final class DashboardViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.priterex.stockflow.ui.dashboard.DashboardViewModel";

  static DashboardViewModel keepFieldType;
}
