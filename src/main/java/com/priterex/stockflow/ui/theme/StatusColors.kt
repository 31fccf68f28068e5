package com.priterex.stockflow.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Several statuses share text colours: pending, low stock and awaiting repair all use gold; sold
 * and discarded both use Neutral; rejected and out of stock both use Error.
 */
object StatusColors {
    // Approval / Success
    val approvedBackground = Color(0xFF4ECDC414)
    val approvedText = Success

    // Pending / Warning
    val pendingBackground = Color(0xFFF7DC6F14)
    val pendingText = Pending

    // Rejected / Error
    val rejectedBackground = Color(0xFFFF6B6B14)
    val rejectedText = Error

    // Sold / Neutral
    val soldBackground = Color(0xFF7C7C9614)
    val soldText = Neutral

    // Low Stock / Alert
    val lowStockBackground = Color(0xFFF7DC6F14)
    val lowStockText = AccentAlert

    // Out of Stock / Error
    val outOfStockBackground = Color(0xFFFF6B6B14)
    val outOfStockText = Error

    // Awaiting Repair
    val awaitingRepairBackground = Color(0xFFF7DC6F14)
    val awaitingRepairText = AccentAlert

    // Replaced / Info
    val replacedBackground = Color(0xFF4ECDC414)
    val replacedText = Secondary

    // Discarded / Neutral
    val discardedBackground = Color(0xFF7C7C9614)
    val discardedText = Neutral
}
