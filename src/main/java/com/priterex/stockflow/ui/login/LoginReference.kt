/*
 * Exposes a view model's login() as a zero-argument function; invoke casts the bound receiver to
 * LoginViewModel before calling it.
 */
package com.priterex.stockflow.ui.login

import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoginReference(viewModel: Any?) : FunctionReferenceImpl(0, viewModel, LoginViewModel::class.java, "login", "login()V", 0), kotlin.jvm.functions.Function0<Any?> {
    override fun invoke() { (receiver as LoginViewModel).login() }
}
