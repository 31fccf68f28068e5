package com.priterex.stockflow.data.model

import java.util.Date

/**
 * Outward Stock Sale record.
 */
data class OutwardStockSale(
    val id: String = "",
    val inventoryItemId: String = "",
    val productName: String = "",
    val sku: String = "",
    val quantitySold: Int = 0,
    val billDate: String = "",
    val productRefNo: String = "",
    val materialCondition: String = "",
    val buyerName: String? = null,
    val notes: String? = null,
    val estDeliveryDate: Date? = null,   // Optional
    val saleStatus: String = "PENDING_VERIFICATION",
    val soldBy: String = "",
    val createdAt: Date? = null
)
