package com.priterex.stockflow.data.model

import java.util.Date

/**
 * result is a plain String ("PASS", "FAILED" or "NONE") rather than StockStatus; checkDate
 * defaults to null, and both photo lists to empty.
 */
data class TestReportState(
    val productName: String = "",
    val sku: String = "",
    val referenceNo: String = "",
    val result: String = "",
    val checkDate: Date? = null,
    val inspectorName: String = "",
    val notes: String = "",
    val productPhotoUrls: List<String> = emptyList(),
    val inspectionPhotoUrls: List<String> = emptyList()
)
