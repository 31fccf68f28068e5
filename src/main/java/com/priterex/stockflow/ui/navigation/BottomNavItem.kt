/*
 * Pairs a tab's label and icon with the route it navigates to.
 */
package com.priterex.stockflow.ui.navigation

import androidx.compose.ui.graphics.vector.ImageVector

data class BottomNavItem(
    val label: String,
    val icon: ImageVector,
    val route: String
)
