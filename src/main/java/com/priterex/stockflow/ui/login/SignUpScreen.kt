/*
 * Draws the sign-up form from SignUpViewModel's state and passes edits and the submit click
 * straight to it as bound method references. When the view model reports isSignedUp, the screen
 * calls onSignUpSuccess and leaves navigation to its caller.
 */
package com.priterex.stockflow.ui.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.priterex.stockflow.ui.components.PrimaryButton
import com.priterex.stockflow.ui.components.StockFlowTextField
import com.priterex.stockflow.ui.theme.GradientColors
import com.priterex.stockflow.ui.theme.background
import com.priterex.stockflow.ui.theme.error
import com.priterex.stockflow.ui.theme.onSurfaceVariant
import com.priterex.stockflow.ui.theme.primary

@Composable
fun SignUpScreen(
    onSignUpSuccess: () -> Unit,
    onNavigateToLogin: () -> Unit,
    viewModel: SignUpViewModel = hiltViewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    // The effect reruns only when isSignedUp changes, so success fires once per false-to-true
    // change rather than on each recomposition. The if skips the first run, where the value is
    // false.
    LaunchedEffect(uiState.isSignedUp) { if (uiState.isSignedUp) onSignUpSuccess() }

    Column(
        modifier = Modifier.fillMaxSize().background(background).background(GradientColors.signupGlow)
            .verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Spacer(Modifier.height(48.dp))
        Text("Create account", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        Text("Join StockFlow", color = onSurfaceVariant)
        StockFlowTextField(value = uiState.name, onValueChange = viewModel::onNameChange, label = "Name", error = uiState.nameError)
        StockFlowTextField(value = uiState.email, onValueChange = viewModel::onEmailChange, label = "Email", error = uiState.emailError)
        // Shares the login screen's field, so masking and error styling match.
        PasswordField(
            value = uiState.password,
            onValueChange = viewModel::onPasswordChange,
            showPassword = uiState.showPassword,
            error = uiState.passwordErrors.takeIf { it.isNotEmpty() }?.joinToString("\n")
        )
        TextButton(onClick = viewModel::togglePasswordVisibility) {
            Text(if (uiState.showPassword) "Hide password" else "Show password", color = primary)
        }
        uiState.error?.let { Text(it, color = error) }
        // signUp checks every field before any repository call, and isLoading is true while the
        // account steps run.
        PrimaryButton(text = "Sign Up", onClick = viewModel::signUp, isLoading = uiState.isLoading)
        TextButton(onClick = onNavigateToLogin) { Text("Already have an account? Sign in", color = primary) }
    }
}
