/*
 * Supplies gradients in two forms: two-stop color lists for icons, and prebuilt Brush objects for
 * horizontal bars, the logo, the login and signup glows and the navigation bar edge. The brushes
 * read palette constants from Color.kt and so follow palette edits, while the icon lists use their
 * own literals.
 */
package com.priterex.stockflow.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object GradientColors {
    // Icon gradients (start → end)
    val blue = listOf(Color(0xFF0A84FF), Color(0xFF5AC8FA))
    val green = listOf(Color(0xFF30D158), Color(0xFF34C759))
    val red = listOf(Color(0xFFFF453A), Color(0xFFFF6961))
    val orange = listOf(Color(0xFFFF9F0A), Color(0xFFFFD60A))
    val purple = listOf(Color(0xFFBF5AF2), Color(0xFFDA8FFF))
    val teal = listOf(Color(0xFF64D2FF), Color(0xFF0A84FF))
    val gray = listOf(Color(0xFF636366), Color(0xFF8E8E93))

    // Horizontal gradients
    val coralGradient = Brush.horizontalGradient(listOf(Primary, PrimaryDark))
    val tealGradient = Brush.horizontalGradient(listOf(Secondary, Color(0xFF38B2AC)))
    val goldGradient = Brush.horizontalGradient(listOf(AccentAlert, Color(0xFFF0C040)))

    // Logo gradients
    val logoGradient = Brush.linearGradient(listOf(Primary, Color(0xFFFF8E8E), AccentAlert))
    val logoGradientDiagonal = Brush.linearGradient(listOf(Primary, AccentAlert))

    // Radial glow effects
    val loginGlow = Brush.radialGradient(listOf(Primary.copy(alpha = 0.18f), Color.Transparent), radius = 500f)
    /**
     * The radius is in pixels, not dp, so the glow covers a different share of the screen on
     * different densities; each glow fades to transparent at that radius.
     */
    val signupGlow = Brush.radialGradient(listOf(Secondary.copy(alpha = 0.18f), Color.Transparent), radius = 500f)

    // Navigation bar
    val navBarTopBorder = Brush.verticalGradient(listOf(SurfaceContainerHigh.copy(alpha = 0.4f), Color.Transparent), startY = 0f, endY = 4f)
}
