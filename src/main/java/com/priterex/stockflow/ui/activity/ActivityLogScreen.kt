/*
 * Renders the activity history by collecting the view model's UI state and showing a loading view,
 * an error view or a list of entries grouped under day headings. The top bar's action icon opens a
 * dropdown of time filters. Choosing one is passed to the view model, and the resulting filtered
 * list is read back through uiState. Older entries are paged in through hasMore and loadMore, and
 * an entry can open a test report, which appears as a dialog while it is set in state.
 */
package com.priterex.stockflow.ui.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FilterList
import androidx.compose.material.icons.outlined.History
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.priterex.stockflow.data.model.ActivityLog
import com.priterex.stockflow.ui.components.ActivityEntryRow
import com.priterex.stockflow.ui.components.EmptyState
import com.priterex.stockflow.ui.components.ErrorState
import com.priterex.stockflow.ui.components.LatestTestReportDialog
import com.priterex.stockflow.ui.components.LoadingState
import com.priterex.stockflow.ui.components.StockFlowTopAppBar
import com.priterex.stockflow.ui.theme.Background
import com.priterex.stockflow.ui.theme.OnSurface
import com.priterex.stockflow.ui.theme.Primary
import com.priterex.stockflow.util.DateFormatter

@Composable
fun ActivityLogScreen(
    onNavigateToDashboard: () -> Unit,
    viewModel: ActivityLogViewModel = hiltViewModel()
) {
    // collectAsState recomposes the screen on each new state emission, so every branch below reads
    // the same latest snapshot.
    val uiState by viewModel.uiState.collectAsState()
    // Menu visibility is local UI state kept out of the view model; remember keeps it across
    // recompositions but not across configuration changes.
    var filterMenuExpanded by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The Box lets the dropdown overlay the app bar; the menu is aligned to the top-end corner
        // and offset 48dp down and 16dp in from it.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // The screen title appends the filter's display name for every filter except ALL, so a
            // filter whose displayName is X gives "Activity Log — X".
            StockFlowTopAppBar(
                title = "StockFlow",
                onNavigationClick = onNavigateToDashboard,
                actionIcon = Icons.Outlined.FilterList,
                onActionClick = { filterMenuExpanded = true },
                screenTitle = if (uiState.selectedFilter == LogTimeFilter.ALL) "Activity Log" else "Activity Log — ${uiState.selectedFilter.displayName}"
            )
            androidx.compose.material3.DropdownMenu(
                expanded = filterMenuExpanded,
                onDismissRequest = { filterMenuExpanded = false },
                modifier = Modifier.align(Alignment.TopEnd).padding(top = 48.dp, end = 16.dp)
            ) {
                // One menu item per enum entry, in declaration order; picking one both updates the
                // filter in the view model and closes the menu.
                LogTimeFilter.entries.forEach { filter ->
                    androidx.compose.material3.DropdownMenuItem(
                        text = { androidx.compose.material3.Text(filter.displayName) },
                        onClick = {
                            viewModel.selectFilter(filter)
                            filterMenuExpanded = false
                        }
                    )
                }
            }
        }

        // Loading takes priority over everything else, and an error replaces the list only when
        // there are no activities at all, so a failure after data has loaded still leaves the
        // existing list on screen.
        if (uiState.isLoading) {
            LoadingState()
        } else if (uiState.error != null && uiState.activities.isEmpty()) {
            // The !! is backed by the null check just above on the same state snapshot.
            ErrorState(uiState.error!!, onRetry = viewModel::refresh)
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // An empty filtered list has two cases: nothing has been logged yet, or entries
                // exist but none match the selected filter.
                if (uiState.filteredActivities.isEmpty()) {
                    item {
                        EmptyState(
                            icon = Icons.Outlined.History,
                            title = if (uiState.activities.isEmpty()) "No activity yet" else "No matching logs",
                            subtitle = if (uiState.activities.isEmpty()) "System events will appear here in real time." else "No activities found for ${uiState.selectedFilter.displayName}."
                        )
                    }
                } else {
                    // Sections keep the order in which their first entry appears
                    val grouped = uiState.filteredActivities.groupBy { DateFormatter.getDateSectionLabel(it.createdAt) }
                    // Each section emits an unkeyed header item followed by rows keyed by log id;
                    // LazyColumn requires keys to be unique, so a repeated id across the list
                    // would throw.
                    grouped.forEach { (day, activities) ->
                        item {
                            Text(
                                text = day,
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.Bold,
                                color = OnSurface,
                                modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp)
                            )
                        }
                        items(activities, key = { it.id }) { activity ->
                            ActivityLogRow(log = activity, viewModel = viewModel)
                        }
                    }
                    // The load-more button is emitted only in this non-empty branch, after all the
                    // grouped rows, so it never shows beside the empty state.
                    if (uiState.hasMore) {
                        item {
                            // Disabling the button while isLoadingMore is true stops repeated taps
                            // from starting more requests before the current one finishes.
                            TextButton(
                                onClick = { viewModel.loadMore() },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(16.dp),
                                enabled = !uiState.isLoadingMore
                            ) {
                                if (uiState.isLoadingMore) {
                                    CircularProgressIndicator(modifier = Modifier.padding(end = 8.dp), strokeWidth = 2.dp)
                                }
                                Text(if (uiState.isLoadingMore) "Loading..." else "Load Older Activity", color = Primary)
                            }
                        }
                    }
                }
                // Adds trailing space below the last item so the list does not end flush against
                // the bottom edge.
                item { Spacer(modifier = Modifier.height(20.dp)) }
                item { Spacer(modifier = Modifier.height(20.dp)) }
            }
        }
    }

    // The dialog sits outside the Column, so it can appear over the loading, error or list view;
    // dismissal is handed to the view model's dismissTestReport.
    if (uiState.selectedTestReport != null) {
        LatestTestReportDialog(report = uiState.selectedTestReport!!, onDismiss = viewModel::dismissTestReport)
    }
}

/**
 * Binds the shared entry row's report callback to this screen's view model, so opening a report
 * from a row calls loadTestReport with that row's data.
 */
@Composable
private fun ActivityLogRow(log: ActivityLog, viewModel: ActivityLogViewModel) {
    ActivityEntryRow(log = log, onOpenTestReport = viewModel::loadTestReport)
}
