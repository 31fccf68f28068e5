package com.priterex.stockflow

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

// Application class that triggers Hilt initialization
@HiltAndroidApp(Application::class)
class StockFlowApp : Hilt_StockFlowApp()
