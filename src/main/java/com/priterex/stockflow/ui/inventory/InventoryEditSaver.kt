/*
 * Applies the detail screen's edit fields to an item, saves it through the view model's
 * repository, and writes the outcome into the view model's detail state. Only a success swaps in
 * the edited copy and leaves edit mode; a failure sets an error and keeps the shown item.
 */
package com.priterex.stockflow.ui.inventory

import com.priterex.stockflow.data.model.InventoryItem

import kotlinx.coroutines.CoroutineScope

internal class InventoryEditSaver(
    private val current: InventoryDetailUiState,
    private val item: InventoryItem,
    private val viewModel: InventoryViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Unparseable price or threshold input keeps the item's current value.
        val updated = item.copy(
            description = current.editDescription,
            unitPrice = current.editUnitPrice.toDoubleOrNull() ?: item.unitPrice,
            lowStockThreshold =
                current.editLowStockThreshold.toIntOrNull() ?: item.lowStockThreshold
        )
        viewModel.repository.updateInventoryItem(updated)
            .onSuccess {
                // Copies the latest detail state rather than `current`, so changes made to it
                // while the save was running are kept.
                viewModel._detailState.value = viewModel._detailState.value.copy(
                    item = updated,
                    isEditing = false
                )
            }
            .onFailure { e ->
                viewModel._detailState.value = viewModel._detailState.value.copy(
                    error = e.message ?: "Failed to save changes"
                )
            }
    }
}
