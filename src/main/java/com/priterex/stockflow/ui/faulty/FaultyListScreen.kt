/*
 * Renders the faulty-products list. It collects the view model's list state and shows a top bar
 * and status filter chips, then a loading indicator, an error, an empty message or a keyed list of
 * rows. Chip selections go to the view model, and the list only displays state.filteredItems, so
 * filtering happens outside this screen. Each row carries a FaultyRowClick that passes the product
 * id to onNavigateToDetail.
 */
package com.priterex.stockflow.ui.faulty

import androidx.compose.foundation.background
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.priterex.stockflow.data.model.FaultyProduct
import com.priterex.stockflow.ui.components.CategoryFilterChips
import com.priterex.stockflow.ui.components.ErrorState
import com.priterex.stockflow.ui.components.LoadingState
import com.priterex.stockflow.ui.components.StatusPillFromString
import com.priterex.stockflow.ui.components.StockFlowTopAppBar
import com.priterex.stockflow.ui.theme.TextSecondary
import com.priterex.stockflow.ui.theme.background

@Composable
fun FaultyListScreen(
    onNavigateToDetail: (String) -> Unit,
    onNavigateToDashboard: () -> Unit,
    viewModel: FaultyViewModel = hiltViewModel(),
) {
    // collectAsState() without an initial value reads a StateFlow, so every new list state
    // triggers recomposition and all branches below use the latest snapshot.
    val state by viewModel.listState.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        StockFlowTopAppBar(
            title = "StockFlow",
            onNavigateToDashboard = onNavigateToDashboard,
            subtitle = "Faulty Products",
        )
        // The generic category chip component is reused here for status values, and the
        // highlighted chip comes from the view model's state rather than local UI state.
        CategoryFilterChips(
            categories = state.statusFilters,
            selectedCategory = state.selectedStatusFilter,
            onCategorySelected = viewModel::onStatusFilterSelected,
        )
        Spacer(Modifier.height(8.dp))
        // Branch order matters: loading takes precedence over an error, and the list appears only
        // when neither applies.
        when {
            state.isLoading -> LoadingState()
            state.error != null -> ErrorState(message = state.error!!, onRetry = {})
            else -> LazyColumn(
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // An empty filter result shows a single message row, and the two bottom spacers
                // are still added after it.
                if (state.filteredItems.isEmpty()) {
                    item {
                        Text(
                            text = "No faulty products recorded",
                            color = TextSecondary,
                            fontSize = 14.sp,
                        )
                    }
                } else {
                    val filteredItems = state.filteredItems
                    // Rows are keyed by product id, so Compose keeps each row's state when the
                    // filter changes. Ids must be distinct, because duplicate keys make LazyColumn
                    // throw.
                    items(
                        count = filteredItems.size,
                        key = { index -> filteredItems[index].id },
                        contentType = { null },
                        itemContent = { index ->
                            val item = filteredItems[index]
                            FaultyProductRow(item, FaultyRowClick(onNavigateToDetail, item))
                        },
                    )
                }
                // Together with the next line, these spacers leave 32 dp (16 + 16) after the last
                // row.
                item { Spacer(Modifier.height(16.dp)) }
                item { Spacer(Modifier.height(16.dp)) }
            }
        }
    }
}

/** One faulty product: name, SKU, inspection notes and status; a tap opens its detail. */
@Composable
private fun FaultyProductRow(item: FaultyProduct, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text all remaining width, keeping the status pill at the row's end.
        Column(Modifier.weight(1f)) {
            Text(item.productName, style = MaterialTheme.typography.titleMedium)
            Text("${item.sku} · ${item.inspectionNotes}", color = TextSecondary, fontSize = 13.sp)
        }
        StatusPillFromString(item.status)
    }
}
