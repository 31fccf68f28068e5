/*
 * Records the fully qualified name of the class used as the lazy map key for the KeyModule entry.
 */
package com.priterex.stockflow.ui.login;

public final class SignUpViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.priterex.stockflow.ui.login.SignUpViewModel";

  static SignUpViewModel keepFieldType;
}
