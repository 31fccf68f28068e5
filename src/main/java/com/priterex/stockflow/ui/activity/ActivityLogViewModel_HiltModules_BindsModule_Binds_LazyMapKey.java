/*
 * Stores the fully qualified class name that BindsModule.binds' lazy ActivityLogViewModel key
 * stands for.
 */
package com.priterex.stockflow.ui.activity;

public final class ActivityLogViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.priterex.stockflow.ui.activity.ActivityLogViewModel";

  static ActivityLogViewModel keepFieldType;
}
