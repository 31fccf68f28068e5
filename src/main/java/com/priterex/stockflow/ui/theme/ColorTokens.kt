/*
 * Gives each theme colour a second, lower-case top-level name that holds the same value, and gives
 * OnSurfaceVariant one more name, TextSecondary.
 */
package com.priterex.stockflow.ui.theme

import androidx.compose.ui.graphics.Color

// Names the screens import for the colour roles of Color.kt.
val primary: Color = Primary
val error: Color = Error
val neutral: Color = Neutral
val onSurface: Color = OnSurface
val success: Color = Success
val background: Color = Background
val onSurfaceVariant: Color = OnSurfaceVariant
val accentAlert: Color = AccentAlert
val outlineVariant: Color = OutlineVariant
val outline: Color = Outline
val surfaceContainerHigh: Color = SurfaceContainerHigh
val TextSecondary: Color = OnSurfaceVariant
