package com.priterex.stockflow.ui.dashboard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch

// Streams the latest activity log entries into the dashboard state, reporting failures as an error.
internal class RecentActivityLoader(
    private val viewModel: DashboardViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Requests at most four log entries; each emission replaces the whole activities list.
        // Once an error is caught the flow completes, so later entries stop arriving until
        // reloaded.
        viewModel.repository.observeActivityLog(4L)
            .catch { error ->
                viewModel._uiState.value = viewModel._uiState.value.copy(error = error.message)
            }
            .collect { activities ->
                viewModel._uiState.value = viewModel._uiState.value.copy(recentActivity = activities)
            }
    }
}
