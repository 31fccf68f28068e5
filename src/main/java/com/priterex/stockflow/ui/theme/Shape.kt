/*
 * Sets the Material 3 corner radii, rising 2 dp per size step from 8 dp for extraSmall to 16 dp
 * for extraLarge.
 */
package com.priterex.stockflow.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

val StockFlowShapes = Shapes(
    extraSmall  = RoundedCornerShape(8.dp),
    small       = RoundedCornerShape(10.dp),
    medium      = RoundedCornerShape(12.dp),
    large       = RoundedCornerShape(14.dp),
    extraLarge  = RoundedCornerShape(16.dp)
)
