/*
 * Builds the dashboard screen from the state a DashboardViewModel exposes, and sends user actions
 * back to that view model or out through the navigation lambdas. The screen shows one of three
 * bodies. While loading it shows a spinner, on error a retry panel, and otherwise a
 * pull-to-refresh list. That list holds the greeting and stat cards, a "Recent" header, the
 * activity rows or an empty note, a footer and a bottom spacer. Two pieces of state sit outside
 * the body. A reset-password message becomes a toast and is then handed back for clearing, and a
 * selected test report opens a dialog over the whole screen.
 */
package com.priterex.stockflow.ui.dashboard

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Sell
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.priterex.stockflow.data.model.ActivityLog
import com.priterex.stockflow.data.model.DashboardStats
import com.priterex.stockflow.ui.components.StockFlowFooter
import com.priterex.stockflow.ui.components.ActivityEntryRow
import com.priterex.stockflow.ui.components.AddStockFab
import com.priterex.stockflow.ui.components.ErrorState
import com.priterex.stockflow.ui.components.LatestTestReportDialog
import com.priterex.stockflow.ui.components.LoadingState
import com.priterex.stockflow.ui.components.StockFlowTopAppBar
import com.priterex.stockflow.ui.components.SummaryStatCard
import com.priterex.stockflow.ui.components.AnimatedEntrance
import com.priterex.stockflow.ui.theme.background
import com.priterex.stockflow.ui.theme.error
import com.priterex.stockflow.ui.theme.onSurfaceVariant
import com.priterex.stockflow.ui.theme.primary
import com.priterex.stockflow.ui.theme.success
import com.priterex.stockflow.util.NumberFormatter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Renders the dashboard home screen with a header, summary cards, and recent activity.
 * Observes dashboard UI state, renders responsive summary cards, and lists the recent activity.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardScreen(
    onNavigateToInward: () -> Unit,
    onNavigateToInventory: () -> Unit,
    onNavigateToOutward: () -> Unit,
    onNavigateToFaulty: () -> Unit,
    onNavigateToActivityLog: () -> Unit,
    onNavigateToInwardNewEntry: () -> Unit,
    onLogout: () -> Unit,
    viewModel: DashboardViewModel = hiltViewModel()
) {
    // Every read of uiState below uses the latest emitted value, and each new emission recomposes
    // this function.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current

    // Keyed on the message itself, so the toast runs once per change of value rather than on every
    // recomposition; a null message does nothing.
    LaunchedEffect(uiState.resetPasswordMessage) {
        uiState.resetPasswordMessage?.let { msg ->
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
            // Called only after the toast is queued, so the view model is told the message has
            // been shown.
            viewModel.clearResetPasswordMessage()
        }
    }

    // In the top bar, logout first calls viewModel.logout() and then onLogout(), so the view model
    // acts before navigation leaves the screen. A blank userName is passed as null.
    Scaffold(
        topBar = {
            StockFlowTopAppBar(
                title = "StockFlow",
                onLogout = {
                    viewModel.logout()
                    onLogout()
                },
                onResetPassword = viewModel::onResetPassword,
                actionIcon = Icons.Outlined.History,
                onHistoryClick = onNavigateToActivityLog,
                userName = uiState.userName.takeIf { it.isNotBlank() }
            )
        },
        floatingActionButton = {
            AddStockFab(onClick = onNavigateToInwardNewEntry)
        },
        containerColor = background
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // Branch order sets priority: loading beats error, and error beats content. With
            // isLoading true and error set at once, only the spinner shows.
            when {
                uiState.isLoading -> LoadingState()

                // The non-null assertion rests on the branch condition having just checked
                // uiState.error.
                uiState.error != null -> ErrorState(
                    message = uiState.error!!,
                    onRetry = viewModel::onRetry
                )

                else -> PullToRefreshBox(
                    isRefreshing = uiState.isRefreshing,
                    onRefresh = viewModel::onRefresh,
                    modifier = Modifier.fillMaxSize()
                ) {
                    // Items are separated by 8dp, and any extra gap is added inside an item, as
                    // the "Recent" header does.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Summary cards
                        item {
                            // Greeting, date and cards form a single lazy item, so they scroll
                            // away together as one block.
                            StatsSection(
                                stats = uiState.stats,
                                onNavigateToInventory = onNavigateToInventory,
                                onNavigateToOutward = onNavigateToOutward,
                                onNavigateToFaulty = onNavigateToFaulty
                            )
                        }

                        // Header row with "Recent" label and a link to the activity log
                        item {
                            // This spacer adds to the list's 8dp gap, so the header sits 20dp
                            // below the stats block.
                            Spacer(Modifier.height(12.dp))
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 20.dp, vertical = 4.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Column {
                                    Text(
                                        text = "Recent",
                                        style = MaterialTheme.typography.headlineMedium,
                                        fontWeight = FontWeight.SemiBold
                                    )
                                }
                                // "View all" uses the same onNavigateToActivityLog callback as the
                                // history icon in the top bar.
                                TextButton(onClick = onNavigateToActivityLog) {
                                    RecentActivityLinkLabel()
                                }
                            }
                        }

                        // Activity rows
                        if (uiState.recentActivity.isEmpty()) {
                            // With an empty list, one placeholder item takes the place of all
                            // rows, so the footer and trailer still follow it.
                            item { EmptyRecentActivityState() }
                        } else {
                            // Keying by id keeps each row's identity across refreshes. LazyColumn
                            // rejects duplicate keys, so ids in recentActivity must be unique.
                            items(uiState.recentActivity, key = { it.id }) { activity ->
                                RecentActivityRow(activity = activity, viewModel = viewModel)
                            }
                        }

                        // Footer
                        item {
                            // The footer comes after the last activity row or after the empty
                            // note.
                            RecentActivityFooter()
                        }

                        // Trailer
                        item {
                            // The trailer stays the final item, so its blank space is what the
                            // floating button overlaps when scrolled to the end.
                            RecentActivityTrailer()
                        }
                    }
                }
            }
        }
    }

    // This is drawn after the Scaffold and outside the when, so the dialog appears whenever
    // selectedTestReport is non-null, whatever the body is showing. Dismissing it goes through the
    // view model.
    uiState.selectedTestReport?.let { report ->
        LatestTestReportDialog(
            report = report,
            onDismiss = viewModel::dismissTestReport
        )
    }
}

/**
 * Lays out the greeting, today's date and the three stat cards. The cards sit in one row on wide
 * screens and in a stacked form on narrow ones. Each card passes its count through NumberFormatter
 * and opens its own screen when tapped.
 */
@Composable
private fun StatsSection(
    stats: DashboardStats,
    onNavigateToInventory: () -> Unit,
    onNavigateToOutward: () -> Unit,
    onNavigateToFaulty: () -> Unit
) {
    Column(
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Greeting logic
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // The greeting is worked out from the device's 24-hour clock. Hours 0–11 give morning,
        // 12–16 afternoon and 17–23 evening, so 16:59 still reads "Good afternoon". The value is
        // only re-read on recomposition, not on a timer.
        val greeting = when {
            hour < 12 -> "Good morning"
            hour < 17 -> "Good afternoon"
            else -> "Good evening"
        }
        Text(
            text = greeting,
            style = MaterialTheme.typography.displayLarge,
            fontWeight = FontWeight.Bold
        )

        // Date
        val date = SimpleDateFormat("EEEE, MMM d", Locale.getDefault()).format(Date())
        // The date above is formatted with the default locale as weekday, short month and day, and
        // it is rebuilt each time this item recomposes.
        Spacer(modifier = Modifier.height(2.dp))
        Text(
            text = date,
            style = MaterialTheme.typography.bodyMedium,
            color = onSurfaceVariant
        )

        Spacer(modifier = Modifier.height(20.dp))

        // Responsive layout
        val screenWidthDp = LocalConfiguration.current.screenWidthDp.dp
        // The width comes from the current configuration, so rotating the device can switch
        // layouts. A 411dp-wide phone gets the stacked form, and an 800dp tablet gets the single
        // row.
        if (screenWidthDp >= 600.dp) {
            // Wide layout: single row with equal weight cards
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each of the three boxes has weight 1f, so they split the row width equally after
                // the two 12dp gaps. On 800dp that is (800 − 24) / 3, about 258dp each.
                Box(modifier = Modifier.weight(1f)) {
                    // Delays of 50, 100 and 150 ms make the cards appear left to right in turn.
                    // The narrow layout uses the same timing.
                    AnimatedEntrance(delayMillis = 50) {
                        SummaryStatCard(
                            icon = Icons.Outlined.Inventory2,
                            title = "Total Stock",
                            value = NumberFormatter.formatNumber(stats.totalStock),
                            delta = stats.stockDelta,
                            color = primary,
                            modifier = Modifier.fillMaxWidth(),
                            onClick = onNavigateToInventory
                        )
                    }
                }
                Box(modifier = Modifier.weight(1f)) {
                    AnimatedEntrance(delayMillis = 100) {
                        SummaryStatCard(
                            icon = Icons.Outlined.Sell,
                            title = "Sold Today",
                            value = NumberFormatter.formatNumber(stats.soldToday),
                            delta = stats.soldDelta,
                            color = success,
                            modifier = Modifier.fillMaxWidth(),
                            onClick = onNavigateToOutward
                        )
                    }
                }
                Box(modifier = Modifier.weight(1f)) {
                    AnimatedEntrance(delayMillis = 150) {
                        SummaryStatCard(
                            icon = Icons.Outlined.Warning,
                            title = "Faulty Items",
                            value = NumberFormatter.formatNumber(stats.faultyItems),
                            delta = stats.faultyDelta,
                            color = error,
                            modifier = Modifier.fillMaxWidth(),
                            onClick = onNavigateToFaulty
                        )
                    }
                }
            }
        } else {
            // Narrow layout: stacked in a Column
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Full-width Total Stock card
                AnimatedEntrance(delayMillis = 50) {
                    // In the narrow layout Total Stock spans the full width. The other two cards
                    // share the row below it.
                    SummaryStatCard(
                        icon = Icons.Outlined.Inventory2,
                        title = "Total Stock",
                        value = NumberFormatter.formatNumber(stats.totalStock),
                        delta = stats.stockDelta,
                        color = primary,
                        modifier = Modifier.fillMaxWidth(),
                        onClick = onNavigateToInventory
                    )
                }

                // Two cards side-by-side
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The two weighted boxes each take half the row minus half of the 12dp gap.
                    Box(modifier = Modifier.weight(1f)) {
                        AnimatedEntrance(delayMillis = 100) {
                            SummaryStatCard(
                                icon = Icons.Outlined.Sell,
                                title = "Sold Today",
                                value = NumberFormatter.formatNumber(stats.soldToday),
                                delta = stats.soldDelta,
                                color = success,
                                modifier = Modifier.fillMaxWidth(),
                                onClick = onNavigateToOutward
                            )
                        }
                    }
                    Box(modifier = Modifier.weight(1f)) {
                        AnimatedEntrance(delayMillis = 150) {
                            SummaryStatCard(
                                icon = Icons.Outlined.Warning,
                                title = "Faulty Items",
                                value = NumberFormatter.formatNumber(stats.faultyItems),
                                delta = stats.faultyDelta,
                                color = error,
                                modifier = Modifier.fillMaxWidth(),
                                onClick = onNavigateToFaulty
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * This is the text of the "View all" button in the "Recent" header.
 */
@Composable
private fun RecentActivityLinkLabel() {
    Text(text = "View all", color = primary, fontWeight = FontWeight.Medium)
}

@Composable
private fun EmptyRecentActivityState() {
    // Padded to line up with the 20dp horizontal inset used by the stats block and the header.
    Text(
        text = "No activity yet",
        color = onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp)
    )
}

@Composable
private fun RecentActivityRow(activity: ActivityLog, viewModel: DashboardViewModel) {
    // Test-report requests from a row go to the view model's loadTestReport. The dialog at the end
    // of DashboardScreen is driven by selectedTestReport in the same state.
    ActivityEntryRow(log = activity, onOpenTestReport = viewModel::loadTestReport)
}

@Composable
private fun RecentActivityFooter() {
    // Wrapped in its own function so the list body reads as named sections.
    StockFlowFooter()
}

/** Room under the last row so the add-stock button never covers it. */
@Composable
private fun RecentActivityTrailer() {
    Spacer(Modifier.height(88.dp))
}
