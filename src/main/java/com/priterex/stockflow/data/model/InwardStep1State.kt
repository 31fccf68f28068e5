/*
 * Holds the form values and per-field error messages for the first step of an inward entry, with a
 * derived check that decides if the step can be submitted.
 */
package com.priterex.stockflow.data.model

/**
 * Values are kept as raw strings, quantity included, so partly typed input survives; the default
 * of "1" makes a fresh form pass the quantity checks.
 */
data class InwardStep1State(
    val productName: String = "",
    val sku: String = "",
    val inwardNumber: String = "",
    val inwardDate: String = "",
    val groupId: String = "",
    val groupName: String = "",
    val supplierName: String = "",
    val invoiceDate: String = "",
    val invoiceNo: String = "",
    val quantityInward: String = "1",
    val supplierReference: String = "",
    val quality: String = "",
    val materialCondition: String = "",
    val materialConditionDate: String = "",
    val dynamicFields: List<Pair<String, String>> = emptyList(),

    // Validations
    val productNameError: String? = null,
    val skuError: String? = null,
    val quantityError: String? = null,
    val inwardNumberError: String? = null,
    val inwardDateError: String? = null,
    val supplierNameError: String? = null,
    val invoiceDateError: String? = null,
    val invoiceNoError: String? = null,
    val supplierReferenceError: String? = null
) {
    /**
     * Recomputed on each read: "5" passes the quantity test, "0" fails the positive check, "abc"
     * fails the parse. Blank groupName, quality or dynamicFields do not affect the result.
     */
    val isValid: Boolean
        get() = productName.isNotBlank() &&
                sku.isNotBlank() &&
                inwardNumber.isNotBlank() &&
                inwardDate.isNotBlank() &&
                inwardDateError == null &&
                groupId.isNotBlank() &&
                supplierName.isNotBlank() &&
                invoiceDate.isNotBlank() &&
                invoiceNo.isNotBlank() &&
                quantityInward.toIntOrNull() != null &&
                quantityInward.toIntOrNull() ?: 0 > 0 &&
                productNameError == null &&
                skuError == null &&
                quantityError == null &&
                inwardNumberError == null &&
                supplierNameError == null &&
                invoiceDateError == null &&
                invoiceNoError == null
}
