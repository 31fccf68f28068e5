/*
 * Names each navigation destination of the app as a route string, grouped by area, and defines the
 * four bottom navigation tabs. A route holding a "{name}" segment is a pattern, and its
 * createRoute helper builds the concrete path by putting a value into that segment. The
 * companion's tab list reads routes from the destination objects themselves, so each tab stays
 * tied to its destination.
 */
package com.priterex.stockflow.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDownward
import androidx.compose.material.icons.outlined.ArrowUpward
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Warning

/**
 * Sealed, so every destination is one of the nested objects below, and a when over Screen can be
 * exhaustive.
 */
sealed class Screen(val route: String) {
    // ── Auth ──────────────────────────────────────────────
    data object Login : Screen("login")
    data object SignUp : Screen("signup")

    // ── Dashboard ─────────────────────────────────────────
    data object Dashboard : Screen("dashboard")

    // ── Inward Stock ──────────────────────────────────────
    data object InwardStockList : Screen("inward_stock_list")

    data object InwardDetail : Screen("inward_detail/{entryId}") {
        /**
         * The text around the value must match the pattern above, e.g. createRoute("A7") gives
         * "inward_detail/A7", which fills {entryId} with "A7".
         */
        fun createRoute(entryId: String) = "inward_detail/$entryId"
    }

    data object InwardNewEntry : Screen("inward_new_entry")

    // ── Inventory (Tab 2) ─────────────────────────────────
    data object InventoryList : Screen("inventory_list")

    data object InventoryDetail : Screen("inventory_detail/{itemId}") {
        fun createRoute(itemId: String) = "inventory_detail/$itemId"
    }

    // ── Outward Sale (Tab 3) ──────────────────────────────
    data object OutwardSale : Screen("outward_sale/{prefilledItemId}") {
        /**
         * @param prefilledItemId  item to pre-select, or null to use the "none" placeholder
         */
        fun createRoute(prefilledItemId: String? = null) =
            "outward_sale/${prefilledItemId ?: "none"}"
    }

    // ── Faulty Records (Tab 4) ────────────────────────────
    data object FaultyList : Screen("faulty_list")

    data object FaultyDetail : Screen("faulty_detail/{faultyId}") {
        /**
         * Same scheme, e.g. createRoute("12") gives "faulty_detail/12".
         */
        fun createRoute(faultyId: String) = "faulty_detail/$faultyId"
    }

    // ── Activity Log ──────────────────────────────────────
    data object ActivityLog : Screen("activity_log")

    // ── Bottom nav tab definitions ────────────────────────
    companion object {
        /**
         * Tabs appear in list order. The Outward tab uses OutwardSale.route, which is the pattern
         * with its {prefilledItemId} placeholder, not a value from createRoute.
         */
        val bottomNavItems = listOf(
            BottomNavItem(
                label = "Inward",
                icon = Icons.Outlined.ArrowDownward,
                route = Screen.InwardStockList.route
            ),
            BottomNavItem(
                label = "Inventory",
                icon = Icons.Outlined.Inventory2,
                route = Screen.InventoryList.route
            ),
            BottomNavItem(
                label = "Outward",
                icon = Icons.Outlined.ArrowUpward,
                route = Screen.OutwardSale.route
            ),
            BottomNavItem(
                label = "Faulty",
                icon = Icons.Outlined.Warning,
                route = Screen.FaultyList.route
            )
        )
    }
}
