/*
 * Keeps the activity log screen's state in one StateFlow that each method updates by copying its
 * current value. Construction loads a first page of 50 logs and watches sign-in state, reloading
 * when a user appears after a PERMISSION_DENIED error. loadMore pages 20 at a time after the id
 * held in lastDocId and appends only logs not yet loaded. The time filter runs locally over
 * fetched logs, so changing it never calls the repository. Test reports are fetched and cleared
 * apart from the log list.
 */
package com.priterex.stockflow.ui.activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priterex.stockflow.data.model.ActivityLog
import com.priterex.stockflow.data.repository.StockRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ActivityLogViewModel @Inject constructor(
    private val repository: StockRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(ActivityLogUiState())
    val uiState: StateFlow<ActivityLogUiState> = _uiState.asStateFlow()

    /**
     * Paging cursor: the id of the last log in the most recently fetched page, or null before any
     * page has loaded.
     */
    private var lastDocId: String? = null

    init {
        loadActivities()
        observeAuthChanges()
    }

    /** Reloads once a user is signed in if the last load failed with PERMISSION_DENIED. */
    private fun observeAuthChanges() {
        viewModelScope.launch {
            repository.observeAuthState().collect { user ->
                if (user != null &&
                    _uiState.value.error?.contains("PERMISSION_DENIED") == true) {
                    refresh()
                }
            }
        }
    }

    /**
     * Entries with a null createdAt are dropped under every filter, ALL included. The current time
     * is read once per call, so all entries are judged against the same instant, using the default
     * time zone's calendar.
     */
    private fun filterActivities(activities: List<ActivityLog>, filter: LogTimeFilter): List<ActivityLog> {
        val now = Date()
        return activities.filter { log ->
            val logDate = log.createdAt ?: return@filter false
            when (filter) {
                LogTimeFilter.ALL -> true
                LogTimeFilter.TODAY -> {
                    val cal1 = Calendar.getInstance().apply { time = now }
                    val cal2 = Calendar.getInstance().apply { time = logDate }
                    cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
                }
                LogTimeFilter.YESTERDAY -> {
                    // Yesterday is found by stepping the calendar back, so on the first day of a
                    // year it is compared with the last day of the previous year.
                    val cal1 = Calendar.getInstance().apply { time = now; add(Calendar.DAY_OF_YEAR, -1) }
                    val cal2 = Calendar.getInstance().apply { time = logDate }
                    cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
                }
                LogTimeFilter.THIS_WEEK -> {
                    val cal1 = Calendar.getInstance().apply { time = now }
                    val cal2 = Calendar.getInstance().apply { time = logDate }
                    // WEEK_OF_YEAR follows the default locale's first day of week, and days around
                    // New Year can carry week 1 of the next year, so the week's own year is compared.
                    cal1.weekYear == cal2.weekYear && cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR)
                }
                LogTimeFilter.THIS_MONTH -> {
                    val cal1 = Calendar.getInstance().apply { time = now }
                    val cal2 = Calendar.getInstance().apply { time = logDate }
                    cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                }
                LogTimeFilter.THIS_YEAR -> {
                    val cal1 = Calendar.getInstance().apply { time = now }
                    val cal2 = Calendar.getInstance().apply { time = logDate }
                    cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                }
                LogTimeFilter.PAST_2_YEARS -> {
                    val cutoff = Calendar.getInstance().apply { time = now; add(Calendar.YEAR, -2) }
                    // The comparison is strict: a log stamped exactly two years before now is
                    // excluded, and one a millisecond later is kept.
                    logDate.after(cutoff.time)
                }
            }
        }
    }

    /**
     * Always fetches the first page and replaces the list rather than appending; a full page of 50
     * means more may follow. On failure the earlier activities stay and only the error is set.
     */
    private fun loadActivities() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            repository.getActivityLogPage(limit = 50, lastDocId = null).fold(
                onSuccess = { logs ->
                    _uiState.value = _uiState.value.copy(
                        activities = logs,
                        filteredActivities = filterActivities(logs, _uiState.value.selectedFilter),
                        isLoading = false,
                        hasMore = logs.size >= 50
                    )
                    lastDocId = logs.lastOrNull()?.id
                },
                onFailure = {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = it.message ?: "Failed to load activity logs"
                    )
                }
            )
        }
    }

    /**
     * Filters only the logs already in memory, so a range sees just the pages loaded so far.
     */
    fun selectFilter(filter: LogTimeFilter) {
        _uiState.value = _uiState.value.copy(
            selectedFilter = filter,
            filteredActivities = filterActivities(_uiState.value.activities, filter)
        )
    }

    fun loadMore() {
        // Returns early while a page is loading or after the end was reached, so overlapping calls
        // do not reuse one cursor.
        if (_uiState.value.isLoadingMore || !_uiState.value.hasMore) return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoadingMore = true)
            repository.getActivityLogPage(limit = 20, lastDocId = lastDocId).fold(
                onSuccess = { newLogs ->
                    if (newLogs.isEmpty()) {
                        // An empty page marks the end without touching the list or the cursor.
                        _uiState.value = _uiState.value.copy(isLoadingMore = false, hasMore = false)
                    } else {
                        val existing = _uiState.value.activities
                        val existingIds = existing.map { it.id }.toSet()
                        // Logs already present by id are skipped, but hasMore is judged on the raw
                        // page: 20 returned with 3 duplicates appends 17 and still reports more.
                        val deduplicated = newLogs.filter { it.id !in existingIds }
                        val combined = existing + deduplicated
                        _uiState.value = _uiState.value.copy(
                            activities = combined,
                            filteredActivities = filterActivities(combined, _uiState.value.selectedFilter),
                            isLoadingMore = false,
                            hasMore = newLogs.size >= 20
                        )
                        // The cursor follows the raw page, even when its last log was a duplicate.
                        lastDocId = newLogs.lastOrNull()?.id
                    }
                },
                onFailure = {
                    _uiState.value = _uiState.value.copy(isLoadingMore = false, error = it.message)
                }
            )
        }
    }

    fun refresh() {
        _uiState.value = _uiState.value.copy(isLoading = true)
        // The selected filter survives a refresh and is applied to the new first page.
        lastDocId = null
        loadActivities()
    }

    fun loadTestReport(sku: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoadingReport = true)
            // A failure clears only the loading flag; no error is shown and any earlier report
            // stays selected.
            repository.getLatestTestReport(sku).fold(
                onSuccess = { report ->
                    _uiState.value = _uiState.value.copy(
                        isLoadingReport = false,
                        selectedTestReport = report
                    )
                },
                onFailure = {
                    _uiState.value = _uiState.value.copy(isLoadingReport = false)
                }
            )
        }
    }

    fun dismissTestReport() {
        _uiState.value = _uiState.value.copy(selectedTestReport = null)
    }
}
