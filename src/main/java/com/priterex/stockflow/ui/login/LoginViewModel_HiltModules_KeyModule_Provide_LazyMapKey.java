/*
 * Records the fully qualified name of the class used as the lazy KeyModule map key.
 */
package com.priterex.stockflow.ui.login;

public final class LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.priterex.stockflow.ui.login.LoginViewModel";

  static LoginViewModel keepFieldType;
}
