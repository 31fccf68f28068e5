package com.priterex.stockflow.data.model

/**
 * No defaults here, and isSufficient is stored as given rather than derived from afterSale.
 */
data class StockProjection(
    val currentStock: Int,
    val afterSale: Int,
    val isSufficient: Boolean
)
