/*
 * When the entries flow fails, this stops loading and stores the exception message as the list
 * error.
 */
package com.priterex.stockflow.ui.inward

import com.priterex.stockflow.data.model.InwardStockEntry

import kotlinx.coroutines.flow.FlowCollector

class InwardEntriesErrorHandler(private val viewModel: InwardViewModel) {
  suspend operator fun invoke(collector: FlowCollector<List<InwardStockEntry>>, e: Throwable) {
    // The message can be null, so error may stay null while loading still ends.
    viewModel._listState.value = viewModel._listState.value.copy(isLoading = false, error = e.message)
  }
}
