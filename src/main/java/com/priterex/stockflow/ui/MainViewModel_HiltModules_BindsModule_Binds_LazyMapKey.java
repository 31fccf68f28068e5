/*
 * Holds the class-name string that stands for BindsModule's lazy MainViewModel key.
 */
package com.priterex.stockflow.ui;

public final class MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.priterex.stockflow.ui.MainViewModel";

  static MainViewModel keepFieldType;
}
