/*
 * Pushes each emitted inward-entry list into the view model's list state and ends the loading
 * flag.
 */
package com.priterex.stockflow.ui.inward

import com.priterex.stockflow.data.model.InwardStockEntry

import kotlinx.coroutines.flow.FlowCollector

class InwardEntriesCollector(private val viewModel: InwardViewModel) : FlowCollector<List<InwardStockEntry>> {
  override suspend fun emit(value: List<InwardStockEntry>) {
    // An earlier error message stays, because copy does not touch it.
    viewModel._listState.value = viewModel._listState.value.copy(entries = value, isLoading = false)
  }
}
