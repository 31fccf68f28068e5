package com.priterex.stockflow.ui.login

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Forwards the Boolean to onRememberMeChange. The descriptor uses Z, so the argument is a
 * primitive boolean.
 */
internal class LoginScreenLoginScreenClosure2x2x1x3x2x1x1(o: Any?) : FunctionReferenceImpl(1, o, LoginViewModel::class.java, "onRememberMeChange", "onRememberMeChange(Z)V", 0), kotlin.jvm.functions.Function1<Boolean, Any?> {
    override fun invoke(p1: Boolean) { (receiver as LoginViewModel).onRememberMeChange(p1) }
}
