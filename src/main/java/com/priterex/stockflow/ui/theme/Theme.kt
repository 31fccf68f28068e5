/*
 * Wraps content in MaterialTheme with WarehouseColorScheme plus the given typography and shapes,
 * which default to StockFlowTypography and StockFlowShapes. Outside previews it also sets the
 * hosting Activity's system bar colors and turns off light status-bar icons.
 */
package com.priterex.stockflow.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

@Composable
fun StockFlowTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    typography: Typography = StockFlowTypography,
    shapes: Shapes = StockFlowShapes,
    content: @Composable () -> Unit
) {
    val colorScheme = WarehouseColorScheme
    val view = LocalView.current
    // Layout previews run in edit mode, where the view's context is not an Activity and the cast
    // below would throw.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the bar settings are applied
        // again on each recomposition of this theme.
        SideEffect {
            val window = (view.context as Activity).window
            // Black system bars with light status bar content
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
            window.statusBarColor    = Color.Black.hashCode()
            window.navigationBarColor = Color.Black.hashCode()
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography  = typography,
        shapes      = shapes,
        content     = content
    )
}
