/*
 * Holds one shared RoundedCornerShape per kind of surface, so radii change in one place: cards,
 * buttons and thumbnails use 12dp; glass cards, dialogs, FABs, KPI cards and sheets use 14dp;
 * inputs use 10dp.
 */
package com.priterex.stockflow.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

object StockFlowShapeTokens {
    val card           = RoundedCornerShape(12.dp)
    val glassCard      = RoundedCornerShape(14.dp)
    val button         = RoundedCornerShape(12.dp)
    val input          = RoundedCornerShape(10.dp)
    /**
     * Compose shrinks a radius this large to half the pill's height, so the ends draw as full
     * semicircles.
     */
    val statusPill     = RoundedCornerShape(100.dp)
    val thumbnail      = RoundedCornerShape(12.dp)
    val dialog         = RoundedCornerShape(14.dp)
    val fab            = RoundedCornerShape(14.dp)
    val kpiCard        = RoundedCornerShape(14.dp)
    val navBar         = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp, bottomStart = 0.dp, bottomEnd = 0.dp)
    val sheet          = RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp, bottomStart = 0.dp, bottomEnd = 0.dp)
}
