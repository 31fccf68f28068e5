/*
 * Immutable login form state whose defaults describe an empty, idle, logged-out form with password
 * hidden and every error field null.
 */
package com.priterex.stockflow.ui.login

data class LoginUiState(
    val email: String = "",
    val password: String = "",
    val rememberMe: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val isLoggedIn: Boolean = false,
    val emailError: String? = null,
    val passwordError: String? = null,
    val showPassword: Boolean = false,
    val resetEmailSent: Boolean = false
)
