package com.priterex.stockflow.data.model

/**
 * Dashboard statistics with key metrics and their deltas
 */
data class DashboardStats(
    val totalStock: Int = 0,
    val soldToday: Int = 0,
    val pendingInspections: Int = 0,
    val faultyItems: Int = 0,
    val stockDelta: Double = 0.0,
    val soldDelta: Double = 0.0,
    val pendingDelta: Double = 0.0,
    val faultyDelta: Double = 0.0
)
