/*
 * Snapshot of the sign-up form that SignUpViewModel holds. passwordErrors has one message per
 * failed password rule and is empty when all pass.
 */
package com.priterex.stockflow.ui.login

data class SignUpUiState(
    val name: String = "",
    val email: String = "",
    val password: String = "",
    val showPassword: Boolean = false,
    val isLoading: Boolean = false,
    val nameError: String? = null,
    val emailError: String? = null,
    val passwordErrors: List<String> = emptyList(),
    val error: String? = null,
    val isSignedUp: Boolean = false
)
