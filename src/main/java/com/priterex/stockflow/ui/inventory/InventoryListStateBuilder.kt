package com.priterex.stockflow.ui.inventory

import com.priterex.stockflow.data.model.InventoryItem

/**
 * Derives [InventoryListUiState] from the full inventory + current filters.
 * `groups` is derived from the **unfiltered** item list so the filter
 * chip row keeps showing every group regardless of the current filter.
 */
internal class InventoryListStateBuilder :
    suspend (List<InventoryItem>, String, String?, Boolean, String?) -> InventoryListUiState {
    override suspend fun invoke(
        items: List<InventoryItem>,
        searchQuery: String,
        selectedGroup: String?,
        isLoading: Boolean,
        errorMessage: String?
    ): InventoryListUiState {
        // Zero-stock healthy items are always hidden, but faulty rows stay even when their
        // quantity is zero. A blank query, such as "  ", matches everything.
        val filtered = items.filter { item ->
            // Sellable stock, or a faulty row.
            (item.stockQuantity > 0 || item.isFaulty) &&
                (searchQuery.isBlank() ||
                    item.productName.contains(searchQuery, ignoreCase = true) ||
                    item.sku.contains(searchQuery, ignoreCase = true)) &&
                (selectedGroup == null || item.groupName == selectedGroup)
        }
        return InventoryListUiState(
            filteredItems = filtered,
            groups = items.map { it.groupName }.distinct(),
            searchQuery = searchQuery,
            selectedGroup = selectedGroup,
            isLoading = isLoading,
            error = errorMessage
        )
    }
}
