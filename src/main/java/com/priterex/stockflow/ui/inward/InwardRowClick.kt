package com.priterex.stockflow.ui.inward

import com.priterex.stockflow.data.model.InwardStockEntry

// Opens the detail screen for the given entry
internal class InwardRowClick(
    private val onNavigateToDetail: (String) -> Unit,
    private val entry: InwardStockEntry,
) : () -> Unit {
    /**
     * Captures the entry so each row navigates with its own id, not the last one bound.
     */
    override fun invoke() {
        onNavigateToDetail(entry.id)
    }
}
