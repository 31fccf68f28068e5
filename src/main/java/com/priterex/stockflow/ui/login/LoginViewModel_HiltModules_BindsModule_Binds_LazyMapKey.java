/*
 * Records the fully qualified name of the class used as the lazy binds map key.
 */
package com.priterex.stockflow.ui.login;

public final class LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.priterex.stockflow.ui.login.LoginViewModel";

  static LoginViewModel keepFieldType;
}
