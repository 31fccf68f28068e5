/*
 * Holds one stock item's stored fields and derives its stock level from quantity and threshold
 * alone, without reading the stored status string.
 */
package com.priterex.stockflow.data.model

import java.util.Date

data class InventoryItem(
    val id: String = "",
    val productName: String = "",
    val sku: String = "",
    val referenceNo: String = "",
    val groupId: String = "",
    val groupName: String = "",
    val unitPrice: Double = 0.0,
    val stockQuantity: Int = 0,
    val lowStockThreshold: Int = 20,
    val supplier: String = "",
    val description: String = "",
    val photoUrls: List<String> = emptyList(),
    val originalPhotoUrls: List<String> = emptyList(),
    val dateAdded: Date? = null,
    val sourceInwardEntryId: String = "",
    val status: String = "IN_STOCK",
    val dynamicFields: Map<String, String> = emptyMap(),
    val lastCheckDate: Date? = null,
    val isFaulty: Boolean = false,
    val faultyProductId: String? = null
) {
    /**
     * Picks the first matching case in order; with the default threshold of 20, quantity 0 gives
     * OUT_OF_STOCK, 19 gives LOW_STOCK and 20 gives IN_STOCK.
     */
    fun computedStatus(): StockStatus {
        return when {
            // Negative quantities also count as out of stock.
            stockQuantity <= 0 -> StockStatus.OUT_OF_STOCK
            stockQuantity < lowStockThreshold -> StockStatus.LOW_STOCK
            else -> StockStatus.IN_STOCK
        }
    }
}
