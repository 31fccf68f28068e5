/*
 * User record whose role defaults to "Staff" and whose avatarUrl may be null.
 */
package com.priterex.stockflow.data.model

data class StockFlowUser(
    val id: String = "",
    val name: String = "",
    val email: String = "",
    val role: String = "Staff",
    val avatarUrl: String? = null
)
