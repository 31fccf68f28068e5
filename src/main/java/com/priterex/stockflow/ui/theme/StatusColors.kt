package com.priterex.stockflow.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Several statuses share text colours: pending, low stock and awaiting repair all use gold; sold
 * and discarded both use Neutral; rejected and out of stock both use Error.
 */
object StatusColors {
    // Approval / Success
    val approvedBackground = Color(0x144ECDC4)
    val approvedText = Success

    // Pending / Warning
    val pendingBackground = Color(0x14F7DC6F)
    val pendingText = Pending

    // Rejected / Error
    val rejectedBackground = Color(0x14FF6B6B)
    val rejectedText = Error

    // Sold / Neutral
    val soldBackground = Color(0x147C7C96)
    val soldText = Neutral

    // Low Stock / Alert
    val lowStockBackground = Color(0x14F7DC6F)
    val lowStockText = AccentAlert

    // Out of Stock / Error
    val outOfStockBackground = Color(0x14FF6B6B)
    val outOfStockText = Error

    // Awaiting Repair
    val awaitingRepairBackground = Color(0x14F7DC6F)
    val awaitingRepairText = AccentAlert

    // Replaced / Info
    val replacedBackground = Color(0x144ECDC4)
    val replacedText = Secondary

    // Discarded / Neutral
    val discardedBackground = Color(0x147C7C96)
    val discardedText = Neutral
}
