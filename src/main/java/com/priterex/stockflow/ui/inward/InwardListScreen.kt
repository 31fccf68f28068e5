/*
 * Shows the inward stock list: it reads the view model's list state and draws a loading view, an
 * error view or a scrolling list of entry rows. Only one of these appears at a time. A tap on a
 * row goes through InwardRowClick, which passes that entry's id to onNavigateToDetail. The
 * floating button opens a new entry, and the top bar's menu button goes to the dashboard.
 */
package com.priterex.stockflow.ui.inward

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material.icons.outlined.FilterList
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.priterex.stockflow.data.model.InwardStockEntry
import com.priterex.stockflow.ui.components.StatusPillFromString
import com.priterex.stockflow.ui.theme.Background

// ─── Inward List Screen ───

@Composable
fun InwardListScreen(
    onNavigateToDetail: (String) -> Unit,
    onNavigateToNewEntry: () -> Unit,
    onNavigateToDashboard: () -> Unit,
    viewModel: InwardViewModel = hiltViewModel(),
) {
    // collectAsState with no initial value works only on a StateFlow, so listState must be one.
    // Each new value it emits recomposes this screen.
    val state by viewModel.listState.collectAsState()

    Scaffold(
        topBar = {
            com.priterex.stockflow.ui.components.StockFlowTopAppBar(
                title          = "StockFlow",
                onMenuClick    = onNavigateToDashboard,
                actionIcon     = Icons.Outlined.FilterList,
                onActionClick  = { },
                activeEntityName = "Inward Stock"
            )
        },
        floatingActionButton = {
            com.priterex.stockflow.ui.components.AddStockFab(onClick = onNavigateToNewEntry)
        },
        containerColor = Background,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            // The branch order sets priority: loading beats error, and error beats the list. If
            // isLoading is true and error is "timeout", only the loading view shows.
            when {
                state.isLoading -> {
                    com.priterex.stockflow.ui.components.LoadingState()
                }
                // The error view is reached only when isLoading is false, and it uses the non-null
                // error checked in this condition.
                state.error != null -> {
                    com.priterex.stockflow.ui.components.ErrorState(
                        message = state.error!!,
                        onRetry = { }
                    )
                }
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // An empty list gets a single message item in place of rows. The two
                        // trailing spacers below are still added after it.
                        if (state.entries.isEmpty()) {
                            item {
                                Text(
                                    text     = "No inward entries found.",
                                    style    = MaterialTheme.typography.bodyMedium,
                                    color    = MaterialTheme.colorScheme.onSurfaceVariant,
                                    modifier = Modifier.padding(24.dp),
                                )
                            }
                        } else {
                            // Keying by id keeps each row's composition tied to its entry when the
                            // list changes. Ids must be unique within entries, because LazyColumn
                            // rejects duplicate keys.
                            items(state.entries, key = { it.id }) { entry ->
                                InwardEntryRow(
                                    entry,
                                    InwardRowClick(onNavigateToDetail, entry)
                                )
                            }
                        }
                        // Each spacer is also separated by the 12dp spacedBy gap. The list
                        // therefore ends with 12 + 8 + 12 + 80 = 112dp of room below the last row,
                        // which keeps that row clear of the floating button.
                        item { Spacer(Modifier.height(8.dp)) }
                        item { Spacer(Modifier.height(80.dp)) }
                    }
                }
            }
        }
    }
}

/** One inward entry: product, SKU, group, quantity and status; a tap opens its detail. */
@Composable
private fun InwardEntryRow(entry: InwardStockEntry, onClick: () -> Unit) {
    // clickable comes before padding, so the whole padded row area takes the tap, not just the
    // text.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text all the width the status pill leaves, which keeps the pill at
        // the row's end.
        Column(Modifier.weight(1f)) {
            Text(entry.productName, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            // With sku "A1", group "Tools" and quantity 5, this reads "A1 · Tools · Qty 5".
            Text("${entry.sku} · ${entry.groupName} · Qty ${entry.quantityInward}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        StatusPillFromString(entry.status)
    }
}
