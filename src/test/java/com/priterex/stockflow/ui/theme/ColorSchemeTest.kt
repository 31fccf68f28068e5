/*
 * Checks that container, status and light onSurfaceVariant colours equal a base colour with only
 * its alpha changed; for example, 0x1A / 255f is about 0.10 opacity and 0x99 / 255f is 0.6.
 */
package com.priterex.stockflow.ui.theme

import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test

class ColorSchemeTest {
    @Test
    fun translucentColoursKeepTheirHueAndTakeTheirAlpha() {
        val dark = WarehouseColorScheme
        listOf(dark.primaryContainer to Primary, dark.secondaryContainer to Secondary, dark.errorContainer to Error, dark.tertiaryContainer to Tertiary)
            .forEach { (tint, base) -> assertEquals(base.copy(alpha = 0x1A / 255f), tint) }
        assertEquals(Secondary.copy(alpha = 0x14 / 255f), StatusColors.approvedBackground)
        assertEquals(Color(0xFF3C3C43).copy(alpha = 0x99 / 255f), LightColorScheme.onSurfaceVariant)
    }
}
