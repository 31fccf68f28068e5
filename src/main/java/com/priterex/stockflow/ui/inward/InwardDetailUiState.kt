package com.priterex.stockflow.ui.inward

import com.priterex.stockflow.data.model.InwardStockEntry

// ── Detail UI State ───────────────────────────────────────────────────────────
data class InwardDetailUiState(
    val entry: InwardStockEntry? = null,
    val isLoading: Boolean      = false,
    val error: String?          = null
)
