/*
 * Binds a LoginViewModel as a one-argument callable that passes each email string straight to its
 * onEmailChange.
 */
package com.priterex.stockflow.ui.login

import kotlin.jvm.internal.FunctionReferenceImpl

internal class EmailChangeReference(viewModel: Any?) : FunctionReferenceImpl(1, viewModel, LoginViewModel::class.java, "onEmailChange", "onEmailChange(Ljava/lang/String;)V", 0), kotlin.jvm.functions.Function1<String, Any?> {
    /**
     * The receiver is cast on every call, not when the object is built, so a wrong type only fails
     * here.
     */
    override fun invoke(email: String) { (receiver as LoginViewModel).onEmailChange(email) }
}
