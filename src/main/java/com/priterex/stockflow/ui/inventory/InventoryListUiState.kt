/*
 * Immutable state for the inventory list, holding filtered items, groups, query and selected
 * group; isLoading defaults to true, unlike the detail state.
 */
package com.priterex.stockflow.ui.inventory

import com.priterex.stockflow.data.model.InventoryItem

data class InventoryListUiState(
    val filteredItems: List<InventoryItem> = emptyList(),
    val groups: List<String> = emptyList(),
    val searchQuery: String = "",
    val selectedGroup: String? = null,
    val isLoading: Boolean = true,
    val error: String? = null
)
