package com.priterex.stockflow.data.model

import java.util.Date

/**
 * Activity log entry model
 */
data class ActivityLog(
    val id: String = "",
    val actorName: String = "",
    val actorUserId: String = "",
    val action: String = "",
    val description: String = "",
    val sku: String? = null,
    val relatedDocId: String? = null,
    val createdAt: Date? = null
)
