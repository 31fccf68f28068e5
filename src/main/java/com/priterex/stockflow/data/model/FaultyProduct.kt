/*
 * Holds one faulty product record: its identity, the inward entry and optional inventory item it
 * came from, inspection notes, a status that starts as AWAITING_REPAIR, decision fields and two
 * lists of photo URLs.
 */
package com.priterex.stockflow.data.model

import java.util.Date

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor. equals and
 * hashCode use all fifteen properties, including both photo lists.
 */
data class FaultyProduct(
    val id: String = "",
    val productName: String = "",
    val sku: String = "",
    val serialNumber: String? = null,
    val sourceInwardEntryId: String = "",
    val sourceInventoryItemId: String? = null,
    val inspectionNotes: String = "",
    val flaggedDate: Date? = null,
    val status: String = "AWAITING_REPAIR",
    val requiredAction: String? = null,
    val decisionComments: String? = null,
    val updatedBy: String = "",
    val updatedAt: Date? = null,
    val photoUrls: List<String> = emptyList(),
    val originalPhotoUrls: List<String> = emptyList()
)
