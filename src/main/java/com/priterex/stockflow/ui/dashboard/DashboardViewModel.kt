/*
 * Holds the dashboard state in one MutableStateFlow and fills it from the repository. Stats come
 * from a one-shot call, while recent activity and auth changes come from long-lived flows. Those
 * flows are handed to RecentActivityLoader and UserChangeCollector, which write _uiState and read
 * repository directly. Each write copies the current value, so fields it does not name carry over.
 * Construction starts loading at once, and every action launches in viewModelScope, so it is
 * cancelled when the view model is cleared.
 */
package com.priterex.stockflow.ui.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priterex.stockflow.data.repository.StockRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class DashboardViewModel @Inject constructor(internal val repository: StockRepository) : ViewModel() {
    internal val _uiState = MutableStateFlow(DashboardUiState())
    val uiState: StateFlow<DashboardUiState> = _uiState.asStateFlow()

    init {
        loadDashboard()
        observeUserChanges()
    }

    private fun loadDashboard() {
        viewModelScope.launch { loadStats() }
        // RecentActivityLoader is itself the coroutine body and receives the launched scope.
        viewModelScope.launch(block = RecentActivityLoader(this))
    }

    private fun observeUserChanges() {
        viewModelScope.launch { repository.observeAuthState().collect(UserChangeCollector(this@DashboardViewModel)) }
    }

    private suspend fun loadStats() {
        val result = repository.getDashboardStats()
        // A failure keeps the previous stats and stores its message, while a success writes null
        // and clears any earlier error. Both loading flags end either way, so a refresh or retry
        // spinner always stops.
        _uiState.value = _uiState.value.copy(
            stats = result.getOrNull() ?: _uiState.value.stats,
            error = result.exceptionOrNull()?.message,
            isLoading = false,
            isRefreshing = false
        )
    }

    fun refresh() {
        viewModelScope.launch { loadStats() }
    }

    fun onRefresh() {
        // The flag is set before launching, and loadStats resets it when the call returns.
        _uiState.value = _uiState.value.copy(isRefreshing = true)
        refresh()
    }

    fun onRetry() {
        // Clears the error and relaunches both the stats load and the activity stream.
        _uiState.value = _uiState.value.copy(isLoading = true, error = null)
        loadDashboard()
    }

    fun loadTestReport(sku: String) {
        _uiState.value = _uiState.value.copy(isLoadingReport = true)
        viewModelScope.launch {
            // A failed lookup yields null, so no report is selected and no error is shown.
            val report = repository.getLatestTestReport(sku).getOrNull()
            _uiState.value = _uiState.value.copy(isLoadingReport = false, selectedTestReport = report)
        }
    }

    fun dismissTestReport() {
        _uiState.value = _uiState.value.copy(selectedTestReport = null)
    }

    fun onResetPassword() {
        // Without a current user or email, nothing is sent and no message is set.
        val email = repository.getCurrentUser()?.email ?: return
        viewModelScope.launch {
            val result = repository.sendPasswordReset(email)
            _uiState.value = _uiState.value.copy(
                resetPasswordMessage = if (result.isSuccess) "Password reset link sent to $email"
                else result.exceptionOrNull()?.message ?: "Could not send the reset link"
            )
        }
    }

    fun clearResetPasswordMessage() {
        _uiState.value = _uiState.value.copy(resetPasswordMessage = null)
    }

    fun logout() = repository.logout()
}
