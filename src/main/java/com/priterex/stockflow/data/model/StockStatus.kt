/*
 * Lists status values, each carrying a display label that spells its constant name in title case
 * with spaces, such as OUT_OF_STOCK shown as "Out of Stock".
 */
package com.priterex.stockflow.data.model

enum class StockStatus(val label: String) {
    APPROVED("Approved"), PENDING("Pending"), REJECTED("Rejected"), SOLD("Sold"),
    IN_STOCK("In Stock"), LOW_STOCK("Low Stock"), OUT_OF_STOCK("Out of Stock"),
    AWAITING_REPAIR("Awaiting Repair"), REPLACED("Replaced"), DISCARDED("Discarded"),
    PENDING_VERIFICATION("Pending Verification"), CONFIRMED("Confirmed"),
    DELIVERED("Delivered")
}
