package com.priterex.stockflow.data.model

import java.util.Date

/**
 * status is a plain String rather than StockStatus; testDate defaults to null, and both photo
 * lists to empty.
 */
data class TestReportState(
    val productName: String = "",
    val sku: String = "",
    val refNo: String = "",
    val status: String = "",
    val testDate: Date? = null,
    val testedBy: String = "",
    val notes: String = "",
    val photoUrls: List<String> = emptyList(),
    val originalPhotoUrls: List<String> = emptyList()
)
