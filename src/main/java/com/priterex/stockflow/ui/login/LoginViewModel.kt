/*
 * Keeps the sign-in form in one StateFlow changed through update, and turns sign-in and reset into
 * repository calls launched in viewModelScope. Each edit clears its own field error and the
 * general error, so messages vanish as soon as the user types.
 */
package com.priterex.stockflow.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priterex.stockflow.data.repository.StockRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor(private val repository: StockRepository) : ViewModel() {
    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    fun onEmailChange(email: String) = _uiState.update { it.copy(email = email, emailError = null, error = null, resetEmailSent = false) }

    fun onPasswordChange(password: String) = _uiState.update { it.copy(password = password, passwordError = null, error = null) }

    fun onRememberMeChange(rememberMe: Boolean) = _uiState.update { it.copy(rememberMe = rememberMe) }

    fun togglePasswordVisibility() = _uiState.update { it.copy(showPassword = !it.showPassword) }

    fun login() {
        val state = _uiState.value
        // An email of only spaces fails, but the password is only checked for emptiness, so "   "
        // passes.
        val emailError = if (state.email.isBlank()) "Email is required" else null
        val passwordError = if (state.password.isEmpty()) "Password is required" else null
        // Both field errors are shown together, and no repository call is made.
        if (emailError != null || passwordError != null) {
            _uiState.update { it.copy(emailError = emailError, passwordError = passwordError) }
            return
        }
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            // Uses the snapshot taken before launching, so edits made during the call do not
            // change what is sent.
            val result = repository.login(state.email, state.password)
            _uiState.update { it.copy(isLoading = false, isLoggedIn = result.isSuccess, error = result.exceptionOrNull()?.message) }
        }
    }

    fun sendPasswordReset() {
        viewModelScope.launch {
            val result = repository.sendPasswordReset(_uiState.value.email)
            // A reset failure goes to emailError so it shows under the email field, including the
            // one in the dialog.
            _uiState.update { it.copy(resetEmailSent = result.isSuccess, emailError = result.exceptionOrNull()?.message) }
        }
    }
}
