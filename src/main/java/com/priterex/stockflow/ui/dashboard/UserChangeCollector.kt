package com.priterex.stockflow.ui.dashboard

import com.priterex.stockflow.data.model.AuthUser

import kotlinx.coroutines.flow.FlowCollector

// Refreshes the display name on every user change and retries loading after a permission error once signed in.
internal class UserChangeCollector(
    private val viewModel: DashboardViewModel
) : FlowCollector<AuthUser?> {
    override suspend fun emit(value: AuthUser?) {
        // Runs on every emission, including sign-out, falling back to "Staff" when no display name
        // is available.
        viewModel._uiState.value = viewModel._uiState.value.copy(
            userName = viewModel.repository.getCurrentUserDisplayName() ?: "Staff"
        )

        // Retries only when a signed-in user appears and the stored error text mentions
        // PERMISSION_DENIED; a null user or any other error leaves the state unchanged.
        if (value != null && viewModel._uiState.value.error?.contains("PERMISSION_DENIED") == true) {
            viewModel.refresh()
        }
    }
}
