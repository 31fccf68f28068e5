package com.priterex.stockflow.ui.inward

import com.priterex.stockflow.data.model.InwardStockEntry

// ── List UI State ─────────────────────────────────────────────────────────────
data class InwardListUiState(
    val entries: List<InwardStockEntry> = emptyList(),
    val isLoading: Boolean              = true,
    val error: String?                  = null
)
