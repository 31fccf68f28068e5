package com.priterex.stockflow.ui.login

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * A second bound reference to onEmailChange. Equality between references depends on receiver and
 * signature, not on this class.
 */
internal class LoginScreenLoginScreenClosure2x2x1x1x1(o: Any?) : FunctionReferenceImpl(1, o, LoginViewModel::class.java, "onEmailChange", "onEmailChange(Ljava/lang/String;)V", 0), kotlin.jvm.functions.Function1<String, Any?> {
    override fun invoke(p1: String) { (receiver as LoginViewModel).onEmailChange(p1) }
}
