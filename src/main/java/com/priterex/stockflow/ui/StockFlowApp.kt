package com.priterex.stockflow.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.priterex.stockflow.ui.activity.ActivityLogScreen
import com.priterex.stockflow.ui.dashboard.DashboardScreen
import com.priterex.stockflow.ui.faulty.FaultyDetailScreen
import com.priterex.stockflow.ui.faulty.FaultyListScreen
import com.priterex.stockflow.ui.inventory.InventoryDetailScreen
import com.priterex.stockflow.ui.inventory.InventoryListScreen
import com.priterex.stockflow.ui.inward.InwardDetailScreen
import com.priterex.stockflow.ui.inward.InwardListScreen
import com.priterex.stockflow.ui.inward.InwardNewEntryScreen
import com.priterex.stockflow.ui.login.LoginScreen
import com.priterex.stockflow.ui.login.SignUpScreen
import com.priterex.stockflow.ui.navigation.Screen
import com.priterex.stockflow.ui.outward.OutwardSaleScreen
import com.priterex.stockflow.ui.theme.StockFlowTheme

/**
 * The app's root: theme, the navigation graph over Screen's routes, and the bottom bar on the
 * dashboard and the tab screens. Signing out (or starting signed out) leads to sign-in; signing
 * in leads to the dashboard.
 */
@Composable
fun StockFlowApp(viewModel: MainViewModel = hiltViewModel()) {
    StockFlowTheme {
        val navController = rememberNavController()
        val authUser by viewModel.authState.collectAsState()
        val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route

        LaunchedEffect(authUser, currentRoute) {
            val onAuthScreen = currentRoute == Screen.Login.route || currentRoute == Screen.SignUp.route
            if (currentRoute == null) return@LaunchedEffect
            if (authUser == null && !onAuthScreen) navController.navigateClearing(Screen.Login.route)
            if (authUser != null && currentRoute == Screen.Login.route) navController.navigateClearing(Screen.Dashboard.route)
        }

        val tabRoutes = Screen.bottomNavItems.map { it.route } + Screen.Dashboard.route
        Scaffold(
            bottomBar = {
                if (currentRoute in tabRoutes) {
                    NavigationBar {
                        Screen.bottomNavItems.forEach { item ->
                            NavigationBarItem(
                                selected = currentRoute == item.route,
                                onClick = {
                                    navController.navigate(item.route) {
                                        popUpTo(Screen.Dashboard.route)
                                        launchSingleTop = true
                                    }
                                },
                                icon = { Icon(item.icon, contentDescription = null) },
                                label = { Text(item.label) }
                            )
                        }
                    }
                }
            }
        ) { padding ->
            Box(Modifier.fillMaxSize().padding(padding)) {
                NavHost(navController = navController, startDestination = Screen.Login.route) {
                    composable(Screen.Login.route) {
                        LoginScreen(onNavigateToSignUp = { navController.navigate(Screen.SignUp.route) })
                    }
                    composable(Screen.SignUp.route) {
                        SignUpScreen(
                            onSignUpSuccess = { navController.navigateClearing(Screen.Dashboard.route) },
                            onNavigateToLogin = { navController.popBackStack() }
                        )
                    }
                    composable(Screen.Dashboard.route) {
                        DashboardScreen(
                            onNavigateToInward = { navController.navigate(Screen.InwardStockList.route) },
                            onNavigateToInventory = { navController.navigate(Screen.InventoryList.route) },
                            onNavigateToOutward = { navController.navigate(Screen.OutwardSale.createRoute()) },
                            onNavigateToFaulty = { navController.navigate(Screen.FaultyList.route) },
                            onNavigateToActivityLog = { navController.navigate(Screen.ActivityLog.route) },
                            onNavigateToInwardNewEntry = { navController.navigate(Screen.InwardNewEntry.route) },
                            onLogout = { navController.navigateClearing(Screen.Login.route) }
                        )
                    }
                    composable(Screen.InwardStockList.route) {
                        InwardListScreen(
                            onNavigateToDetail = { navController.navigate(Screen.InwardDetail.createRoute(it)) },
                            onNavigateToNewEntry = { navController.navigate(Screen.InwardNewEntry.route) },
                            onNavigateToDashboard = { navController.popBackStack(Screen.Dashboard.route, inclusive = false) }
                        )
                    }
                    composable(Screen.InwardDetail.route) { entry ->
                        InwardDetailScreen(entryId = entry.arguments?.getString("entryId"), onBack = { navController.popBackStack() })
                    }
                    composable(Screen.InventoryList.route) {
                        InventoryListScreen(
                            onNavigateToDetail = { navController.navigate(Screen.InventoryDetail.createRoute(it)) },
                            onNavigateToFaulty = { navController.navigate(Screen.FaultyDetail.createRoute(it)) },
                            onNavigateToDashboard = { navController.popBackStack(Screen.Dashboard.route, inclusive = false) }
                        )
                    }
                    composable(Screen.InventoryDetail.route) { entry ->
                        InventoryDetailScreen(
                            itemId = entry.arguments?.getString("itemId").orEmpty(),
                            onNavigateToOutward = { navController.navigate(Screen.OutwardSale.createRoute(it)) },
                            onNavigateToFaulty = { navController.navigate(Screen.FaultyDetail.createRoute(it)) },
                            onBack = { navController.popBackStack() }
                        )
                    }
                    composable(Screen.OutwardSale.route) { entry ->
                        OutwardSaleScreen(
                            prefilledItemId = entry.arguments?.getString("prefilledItemId"),
                            onComplete = { navController.popBackStack() },
                            onBack = { navController.popBackStack() },
                            onNavigateToDashboard = { navController.popBackStack(Screen.Dashboard.route, inclusive = false) }
                        )
                    }
                    composable(Screen.FaultyList.route) {
                        FaultyListScreen(
                            onNavigateToDetail = { navController.navigate(Screen.FaultyDetail.createRoute(it)) },
                            onNavigateToDashboard = { navController.popBackStack(Screen.Dashboard.route, inclusive = false) }
                        )
                    }
                    composable(Screen.FaultyDetail.route) { entry ->
                        FaultyDetailScreen(
                            faultyId = entry.arguments?.getString("faultyId").orEmpty(),
                            onBack = { navController.popBackStack() },
                            onConfirmed = { navController.popBackStack() }
                        )
                    }
                    composable(Screen.ActivityLog.route) {
                        ActivityLogScreen(onNavigateToDashboard = { navController.popBackStack() })
                    }
                    composable(Screen.InwardNewEntry.route) {
                        InwardNewEntryScreen(onComplete = { navController.popBackStack() }, onBack = { navController.popBackStack() })
                    }
                }
            }
        }
    }
}

private fun NavHostController.navigateClearing(route: String) = navigate(route) {
    popUpTo(0) { inclusive = true }
    launchSingleTop = true
}
