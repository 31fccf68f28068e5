/*
 * Holds one inward stock record as an immutable data class; every property has a default, so an
 * instance can be built with no arguments, and only createdAt and decidedAt use Date while other
 * dates are strings.
 */
package com.priterex.stockflow.data.model

import java.util.Date

/**
 * Status starts as "PENDING"; rejectionReason, createdAt and decidedAt start null unless given.
 */
data class InwardStockEntry(
    val id: String = "",
    val productName: String = "",
    val sku: String = "",
    val inwardNumber: String = "",
    val inwardDate: String = "",
    val groupId: String = "",
    val groupName: String = "",
    val supplierName: String = "",
    val invoiceDate: String = "",
    val invoiceNo: String = "",
    val quantityInward: Int = 0,
    val supplierReference: String = "",
    val quality: String = "",
    val materialCondition: String = "",
    val materialConditionDate: String = "",
    
    val dynamicFields: Map<String, String> = emptyMap(),
    val photoUrls: List<String> = emptyList(),
    val originalPhotoUrls: List<String> = emptyList(),
    
    val status: String = "PENDING",
    val rejectionReason: String? = null,
    val inspectedBy: String = "",
    val createdBy: String = "",
    
    val createdAt: Date? = null,
    val decidedAt: Date? = null
)
