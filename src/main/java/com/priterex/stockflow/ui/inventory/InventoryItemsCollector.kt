/*
 * Receives each inventory list emitted by the query flow, publishes it as the view model's items
 * and clears the loading flag.
 */
package com.priterex.stockflow.ui.inventory

import com.priterex.stockflow.data.model.InventoryItem

import kotlinx.coroutines.flow.FlowCollector

internal class InventoryItemsCollector(private val viewModel: InventoryViewModel) :
    FlowCollector<List<InventoryItem>> {
    override suspend fun emit(value: List<InventoryItem>) {
        viewModel._items.value = value
        viewModel._isLoading.value = false
    }
}
