/*
 * Holds everything the dashboard screen shows as one immutable value: stats, recent activity,
 * search results, loading flags, error text, user name, selected test report and password reset
 * message.
 */
package com.priterex.stockflow.ui.dashboard

import com.priterex.stockflow.data.model.ActivityLog
import com.priterex.stockflow.data.model.DashboardStats
import com.priterex.stockflow.data.model.InventoryItem
import com.priterex.stockflow.data.model.TestReportState

/**
 * The defaults describe the starting state: isLoading is true while the lists are empty, and the
 * nullable fields start as null.
 */
data class DashboardUiState(
    val stats: DashboardStats = DashboardStats(),
    val recentActivity: List<ActivityLog> = emptyList(),
    val searchQuery: String = "",
    val searchResults: List<InventoryItem> = emptyList(),
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val error: String? = null,
    val userName: String = "",
    val selectedTestReport: TestReportState? = null,
    val isLoadingReport: Boolean = false,
    val resetPasswordMessage: String? = null,
)
