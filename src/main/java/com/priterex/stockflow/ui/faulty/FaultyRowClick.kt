/*
 * Wraps the navigation callback and one product into a no-argument click handler that passes that
 * product's id.
 */
package com.priterex.stockflow.ui.faulty

import com.priterex.stockflow.data.model.FaultyProduct

internal class FaultyRowClick(
    private val onNavigateToDetail: (String) -> Unit,
    private val item: FaultyProduct
) : () -> Unit {
    override fun invoke() {
        onNavigateToDetail(item.id)
    }
}
