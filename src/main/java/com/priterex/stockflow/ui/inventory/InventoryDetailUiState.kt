/*
 * Immutable state for one inventory item's detail view; the edit fields hold unparsed text, and
 * item stays null by default.
 */
package com.priterex.stockflow.ui.inventory

import com.priterex.stockflow.data.model.InventoryItem

data class InventoryDetailUiState(
    val item: InventoryItem? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    val isEditing: Boolean = false,
    val editDescription: String = "",
    val editUnitPrice: String = "",
    val editLowStockThreshold: String = ""
)
