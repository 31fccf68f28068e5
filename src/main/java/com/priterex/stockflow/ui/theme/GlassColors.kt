/*
 * Holds fixed colors for cards, glows, dividers and shimmer; borders and backgrounds repeat
 * Color.kt literals, while the glows are Primary and AccentAlert at low alpha.
 */
package com.priterex.stockflow.ui.theme

import androidx.compose.ui.graphics.Color

object GlassColors {
    // Card surfaces
    val cardBackground = Color(0xFF22223A)
    val cardBackgroundElevated = Color(0xFF28283E)
    val cardBorder = Color(0xFF3A3A52)
    val cardBorderFocused = Color(0xFF4A4A64)

    // Accent glows
    val subtleGlow = Primary.copy(alpha = 0.06f)
    val orangeGlow = AccentAlert.copy(alpha = 0.08f)

    // Dividers
    val divider = Color(0xFF3A3A52)

    // Shimmer
    val shimmer = Color.White.copy(alpha = 0.04f)
}
