/*
 * Holds the class-name string that stands for KeyModule's lazy MainViewModel key.
 */
package com.priterex.stockflow.ui;

public final class MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.priterex.stockflow.ui.MainViewModel";

  static MainViewModel keepFieldType;
}
