/*
 * Activity that shows the splash screen, lets content draw under the system bars, then sets the
 * StockFlowApp composable as its UI; Hilt injection comes through the generated base class.
 */
package com.priterex.stockflow

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.priterex.stockflow.ui.StockFlowApp
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Install splash screen before super.onCreate()
        installSplashScreen()
        // The splash call has to come first so the splash theme is in place before super.onCreate
        // builds the window.
        super.onCreate(savedInstanceState)
        
        // Draw content behind the system bars
        enableEdgeToEdge()
        
        setContent {
            StockFlowApp()
        }
    }
}
