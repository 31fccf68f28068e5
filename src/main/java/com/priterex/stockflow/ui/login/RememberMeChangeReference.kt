/*
 * Binds a LoginViewModel as a one-argument callable that passes each Boolean value straight to its
 * onRememberMeChange.
 */
package com.priterex.stockflow.ui.login

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The name and the signature "(Z)V" passed up describe the Boolean-taking target method that this
 * callable reports about itself.
 */
internal class RememberMeChangeReference(viewModel: Any?) : FunctionReferenceImpl(1, viewModel, LoginViewModel::class.java, "onRememberMeChange", "onRememberMeChange(Z)V", 0), kotlin.jvm.functions.Function1<Boolean, Any?> {
    override fun invoke(checked: Boolean) { (receiver as LoginViewModel).onRememberMeChange(checked) }
}
