/*
 * Holds the faulty-item detail screen state, which starts loading with no item, no error and a
 * default decision.
 */
package com.priterex.stockflow.ui.faulty

import com.priterex.stockflow.data.model.FaultyDecisionState
import com.priterex.stockflow.data.model.FaultyProduct

data class FaultyDetailUiState(
    val item: FaultyProduct? = null,
    val isLoading: Boolean = true,
    val error: String? = null,
    val decision: FaultyDecisionState = FaultyDecisionState()
)
