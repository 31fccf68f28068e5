package com.priterex.stockflow.data.model

/**
 * Represents the full UI state for the Outward Sale form page.
 */
data class OutwardSaleState(
    val selectedProduct: InventoryItem? = null,
    val quantity: Int = 1,
    val billDate: String = "",
    val productRefNo: String = "",
    val materialCondition: String = "",
    val buyerName: String = "",          // Required
    val notes: String = "",              // Required
    val showProductPicker: Boolean = false,
    val isSubmitting: Boolean = false,
    val submissionError: String? = null,
    val submissionSuccess: Boolean = false,

    // Validation error messages (null = no error)
    val quantityError: String? = null,
    val billDateError: String? = null,
    val buyerNameError: String? = null,
    val notesError: String? = null
) {
    /**
     * Recomputed on every read from the current product and quantity, so it never goes stale. Null
     * when no product is selected, which makes isValid false through the isSufficient check.
     */
    val projection: StockProjection?
        get() = selectedProduct?.let {
            // Can go negative. For example, 5 in stock with quantity 8 gives remaining -3, so
            // isSufficient is false. Selling exactly the stock gives 0, which still counts as
            // sufficient.
            val remaining = it.stockQuantity - quantity
            StockProjection(
                currentStock = it.stockQuantity,
                quantityAfterSale = remaining,
                isSufficient = remaining >= 0
            )
        }

    /** True only when every mandatory field is complete and no validation errors exist. */
    val isValid: Boolean
        get() = selectedProduct != null
                && quantity > 0
                && projection?.isSufficient == true
                && quantityError == null
                && billDate.isNotBlank()
                && billDateError == null
                && buyerName.isNotBlank()   // mandatory
                && notes.isNotBlank()       // mandatory
                && buyerNameError == null
                && notesError == null
}
