package com.priterex.stockflow.ui.login

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Forwards each String to onPasswordChange. Arity 1 and the JVM signature must match that method.
 */
internal class LoginScreenLoginScreenClosure2x2x1x2x1(o: Any?) : FunctionReferenceImpl(1, o, LoginViewModel::class.java, "onPasswordChange", "onPasswordChange(Ljava/lang/String;)V", 0), kotlin.jvm.functions.Function1<String, Any?> {
    override fun invoke(p1: String) { (receiver as LoginViewModel).onPasswordChange(p1) }
}
