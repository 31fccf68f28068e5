/*
 * Feeds each emitted product-group list into the view model's new-entry state, replacing only its
 * groups.
 */
package com.priterex.stockflow.ui.inward

import com.priterex.stockflow.data.model.ProductGroup

import kotlinx.coroutines.flow.FlowCollector

class GroupsCollector(private val viewModel: InwardViewModel) : FlowCollector<List<ProductGroup>> {
  /**
   * copy keeps step, form and selection fields as they were.
   */
  override suspend fun emit(value: List<ProductGroup>) { viewModel._newEntryState.value = viewModel._newEntryState.value.copy(groups = value) }
}
