/*
 * Holds the faulty-product list state and derives the visible items and filter options from the
 * full list.
 */
package com.priterex.stockflow.ui.faulty

import com.priterex.stockflow.data.model.FaultyProduct

data class FaultyListUiState(
    val items: List<FaultyProduct> = emptyList(),
    val selectedStatusFilter: String? = null,
    val isLoading: Boolean = true,
    val error: String? = null
) {
    /**
     * A null filter keeps every item; otherwise the status must match exactly.
     */
    val filteredItems: List<FaultyProduct>
        get() = if (selectedStatusFilter == null) items else {
            items.filter { it.status == selectedStatusFilter }
        }

    /**
     * Unique statuses, sorted, recomputed on each read.
     */
    val statusFilters: List<String>
        get() = items.map { it.status }.distinct().sorted()
}
