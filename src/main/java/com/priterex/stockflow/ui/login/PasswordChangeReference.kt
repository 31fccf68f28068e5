/*
 * Binds a LoginViewModel as a one-argument callable that passes each password string straight to
 * its onPasswordChange.
 */
package com.priterex.stockflow.ui.login

import kotlin.jvm.internal.FunctionReferenceImpl

internal class PasswordChangeReference(viewModel: Any?) : FunctionReferenceImpl(1, viewModel, LoginViewModel::class.java, "onPasswordChange", "onPasswordChange(Ljava/lang/String;)V", 0), kotlin.jvm.functions.Function1<String, Any?> {
    /**
     * The cast happens on every call, so a receiver that is not a LoginViewModel throws
     * ClassCastException here.
     */
    override fun invoke(password: String) { (receiver as LoginViewModel).onPasswordChange(password) }
}
