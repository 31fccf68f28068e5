/*
 * Draws the sign-in form and a password-reset dialog from LoginViewModel's uiState, and every edit
 * and click goes back to the view model, which owns all form data. Only the dialog's open flag
 * lives here. Text-field, checkbox and sign-in callbacks go through reference classes whose invoke
 * casts the bound receiver back to LoginViewModel. The dialog's field edits the same email as the
 * main form. PasswordField is the masked input that SignUpScreen also uses.
 */
package com.priterex.stockflow.ui.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.priterex.stockflow.ui.components.PrimaryButton
import com.priterex.stockflow.ui.components.StockFlowTextField
import com.priterex.stockflow.ui.theme.GradientColors
import com.priterex.stockflow.ui.theme.background
import com.priterex.stockflow.ui.theme.error
import com.priterex.stockflow.ui.theme.onSurfaceVariant
import com.priterex.stockflow.ui.theme.primary
import com.priterex.stockflow.ui.theme.success

/**
 * Sign-in form; a successful sign-in changes the auth state, which takes the app to the dashboard.
 */
@Composable
fun LoginScreen(
    onNavigateToSignUp: () -> Unit,
    viewModel: LoginViewModel = hiltViewModel()
) {
    // Recomposes on every new state, starting from the StateFlow's current value.
    val uiState by viewModel.uiState.collectAsState()
    // Kept across recompositions by remember, but reset when the screen leaves composition.
    var showResetDialog by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxSize().background(background).background(GradientColors.loginGlow)
            .verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Spacer(Modifier.height(48.dp))
        Text("Welcome back", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        Text("Sign in to StockFlow", color = onSurfaceVariant)
        // A new reference object is built on each recomposition. It calls onEmailChange, which
        // also clears emailError, error and resetEmailSent.
        StockFlowTextField(
            value = uiState.email,
            onValueChange = EmailChangeReference(viewModel)::invoke,
            label = "Email",
            error = uiState.emailError
        )
        PasswordField(
            value = uiState.password,
            onValueChange = PasswordChangeReference(viewModel)::invoke,
            showPassword = uiState.showPassword,
            error = uiState.passwordError
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The flag is only stored in state; sign-in does not pass it to the repository call.
            Checkbox(checked = uiState.rememberMe, onCheckedChange = RememberMeChangeReference(viewModel)::invoke)
            Text("Remember me")
            Spacer(Modifier.weight(1f))
            // Flips showPassword, which PasswordField reads to switch between masked and plain
            // text.
            TextButton(onClick = viewModel::togglePasswordVisibility) {
                Text(if (uiState.showPassword) "Hide password" else "Show password", color = primary)
            }
        }
        // Shown only when non-null, for example the message from a failed sign-in.
        uiState.error?.let { Text(it, color = error) }
        // login validates the fields first and only calls the repository when both pass; isLoading
        // is true while that call runs.
        PrimaryButton(text = "Sign In", onClick = LoginReference(viewModel)::invoke, isLoading = uiState.isLoading)
        // Only opens the dialog; the link is sent from the dialog's confirm button.
        TextButton(onClick = { showResetDialog = true }) { Text("Forgot password?", color = primary) }
        TextButton(onClick = onNavigateToSignUp) { Text("No account? Create one", color = primary) }
    }

    if (showResetDialog) {
        AlertDialog(
            onDismissRequest = { showResetDialog = false },
            title = { Text("Reset password") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Editing the email here clears resetEmailSent, so the success line hides
                    // until the link is sent again.
                    StockFlowTextField(
                        value = uiState.email,
                        onValueChange = ResetDialogEmailChangeReference(viewModel)::invoke,
                        label = "Email",
                        error = uiState.emailError
                    )
                    // Set only when sendPasswordReset succeeds; a failure's message appears
                    // instead as the field's emailError.
                    if (uiState.resetEmailSent) Text("Reset link sent to ${uiState.email}", color = success)
                }
            },
            confirmButton = { TextButton(onClick = viewModel::sendPasswordReset) { Text("Send link", color = primary) } },
            dismissButton = { TextButton(onClick = { showResetDialog = false }) { Text("Close") } }
        )
    }
}

/** Password input, masked unless showPassword is on; shared with the sign-up form. */
@Composable
internal fun PasswordField(value: String, onValueChange: (String) -> Unit, showPassword: Boolean, error: String?) {
    // A non-null error turns on error styling and supporting text. A null error gives no
    // supporting slot at all.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Password") },
        isError = error != null,
        supportingText = error?.let { message -> { Text(message, color = MaterialTheme.colorScheme.error) } },
        singleLine = true,
        visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
    )
}
