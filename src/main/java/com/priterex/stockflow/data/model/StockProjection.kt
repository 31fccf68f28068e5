package com.priterex.stockflow.data.model

/**
 * No defaults here, and isSufficient is stored as given rather than derived from quantityAfterSale.
 */
data class StockProjection(
    val currentStock: Int,
    val quantityAfterSale: Int,
    val isSufficient: Boolean
)
