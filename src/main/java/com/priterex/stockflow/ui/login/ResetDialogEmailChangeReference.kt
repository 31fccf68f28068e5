/*
 * Forwards to the same target as EmailChangeReference: each string reaches the bound
 * LoginViewModel's onEmailChange, through a separate class.
 */
package com.priterex.stockflow.ui.login

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ResetDialogEmailChangeReference(viewModel: Any?) : FunctionReferenceImpl(1, viewModel, LoginViewModel::class.java, "onEmailChange", "onEmailChange(Ljava/lang/String;)V", 0), kotlin.jvm.functions.Function1<String, Any?> {
    /**
     * Any receiver other than a LoginViewModel throws ClassCastException here, on the first call.
     */
    override fun invoke(email: String) { (receiver as LoginViewModel).onEmailChange(email) }
}
