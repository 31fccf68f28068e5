package com.priterex.stockflow.ui.login

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to LoginViewModel.onEmailChange taking one String. The receiver is cast on each
 * call, so it must be a LoginViewModel.
 */
internal class LoginScreenLoginScreenClosure10x1x1x1(o: Any?) : FunctionReferenceImpl(1, o, LoginViewModel::class.java, "onEmailChange", "onEmailChange(Ljava/lang/String;)V", 0), kotlin.jvm.functions.Function1<String, Any?> {
    override fun invoke(p1: String) { (receiver as LoginViewModel).onEmailChange(p1) }
}
