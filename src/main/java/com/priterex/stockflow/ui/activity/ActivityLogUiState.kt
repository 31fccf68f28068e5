/*
 * Immutable snapshot of the activity log screen: full and filtered entries, loading and paging
 * flags, error text, the time filter and an optional test report.
 */
package com.priterex.stockflow.ui.activity

import com.priterex.stockflow.data.model.ActivityLog
import com.priterex.stockflow.data.model.TestReportState

/**
 * Defaults start in a loading state, with hasMore true and the ALL filter.
 */
data class ActivityLogUiState(
    val activities: List<ActivityLog> = emptyList(),
    val filteredActivities: List<ActivityLog> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = true,
    val selectedFilter: LogTimeFilter = LogTimeFilter.ALL,
    val selectedTestReport: TestReportState? = null,
    val isLoadingReport: Boolean = false
)
