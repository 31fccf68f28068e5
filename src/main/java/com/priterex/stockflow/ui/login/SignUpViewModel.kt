/*
 * Validates the sign-up fields locally before any repository call. On success it runs the account
 * steps in one coroutine, whose combined Result sets isLoading, isSignedUp and error. Each field
 * edit clears that field's error as the user types.
 */
package com.priterex.stockflow.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priterex.stockflow.data.model.StockFlowUser
import com.priterex.stockflow.data.repository.StockRepository
import com.priterex.stockflow.util.PasswordValidator
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class SignUpViewModel @Inject constructor(private val repository: StockRepository) : ViewModel() {
    private val _uiState = MutableStateFlow(SignUpUiState())
    val uiState: StateFlow<SignUpUiState> = _uiState.asStateFlow()

    fun onNameChange(name: String) = _uiState.update { it.copy(name = name, nameError = null, error = null) }

    fun onEmailChange(email: String) = _uiState.update { it.copy(email = email, emailError = null, error = null) }

    /**
     * Clears every password rule message; they are checked again only on the next signUp.
     */
    fun onPasswordChange(password: String) = _uiState.update { it.copy(password = password, passwordErrors = emptyList(), error = null) }

    fun togglePasswordVisibility() = _uiState.update { it.copy(showPassword = !it.showPassword) }

    /** Creates the account, names it and writes the user record; every rule failure is shown at once. */
    fun signUp() {
        val state = _uiState.value
        val nameError = if (state.name.isBlank()) "Name is required" else null
        val emailError = if (state.email.isBlank()) "Email is required" else null
        // Every failed rule is collected, not just the first one.
        val passwordErrors = PasswordValidator.validate(state.password).errors
        if (nameError != null || emailError != null || passwordErrors.isNotEmpty()) {
            _uiState.update { it.copy(nameError = nameError, emailError = emailError, passwordErrors = passwordErrors) }
            return
        }
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            // The blank check above ensures the trimmed name is not empty.
            val name = state.name.trim()
            // getOrThrow inside mapCatching turns a failed step into the overall failure. For
            // example, if updateDisplayName fails, createUser never runs even though signUp
            // already succeeded.
            val result = repository.signUp(state.email, state.password).mapCatching { user ->
                repository.updateDisplayName(name).getOrThrow()
                // A user with no email is stored with an empty string.
                repository.createUser(StockFlowUser(id = user.uid, name = name, email = user.email.orEmpty())).getOrThrow()
            }
            // isSignedUp is true only when all three steps succeeded, and the first failure's
            // message becomes error.
            _uiState.update { it.copy(isLoading = false, isSignedUp = result.isSuccess, error = result.exceptionOrNull()?.message) }
        }
    }
}
