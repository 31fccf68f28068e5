package com.priterex.stockflow.ui.inventory

import com.priterex.stockflow.data.model.InventoryItem

import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a failed inventory query to UI state: the throwable's message becomes
 * the error and loading stops.
 */
internal class InventoryErrorHandler(private val viewModel: InventoryViewModel) :
    suspend (FlowCollector<List<InventoryItem>>, Throwable) -> Unit {
    /**
     * The collector is unused because nothing is emitted after a failure; the last list stays
     * visible.
     */
    override suspend fun invoke(collector: FlowCollector<List<InventoryItem>>, error: Throwable) {
        // A null message is stored as null, so the UI shows no error text.
        viewModel._error.value = error.message
        viewModel._isLoading.value = false
    }
}
