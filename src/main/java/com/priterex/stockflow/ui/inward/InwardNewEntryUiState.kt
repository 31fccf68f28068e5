package com.priterex.stockflow.ui.inward

import com.priterex.stockflow.data.model.InwardStep1State
import com.priterex.stockflow.data.model.InwardStep2State
import com.priterex.stockflow.data.model.ProductGroup

// ── New Entry UI State ────────────────────────────────────────────────────────
data class InwardNewEntryUiState(
    val step: Int              = 1,
    val step1: InwardStep1State = InwardStep1State(),
    val step2: InwardStep2State = InwardStep2State(),
    val groups: List<ProductGroup> = emptyList(),
    val selectedGroup: ProductGroup? = null,
    val entryId: String        = "",
    val error: String?         = null
)
