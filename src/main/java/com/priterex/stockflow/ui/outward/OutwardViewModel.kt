/*
 * Drives the outward sale screen, where stock is recorded as sold to a buyer. While the view model
 * lives, it streams inventory from the repository into a list flow, and it keeps all form input in
 * one immutable OutwardSaleState that each setter replaces through copy. The setters check their
 * own field as the user types. confirmSale checks the required fields again, submits through
 * recordSale, and then reports either success or the error message in that same state.
 */
package com.priterex.stockflow.ui.outward

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priterex.stockflow.data.model.InventoryItem
import com.priterex.stockflow.data.model.OutwardSaleState
import com.priterex.stockflow.data.repository.StockRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class OutwardViewModel @Inject constructor(
    private val repository: StockRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(OutwardSaleState())
    val uiState: StateFlow<OutwardSaleState> = _uiState.asStateFlow()

    private val _inventoryItems = MutableStateFlow<List<InventoryItem>>(emptyList())
    val inventoryItems: StateFlow<List<InventoryItem>> = _inventoryItems.asStateFlow()

    /**
     * Starts true so the screen shows loading until the repository's first emission arrives.
     */
    private val _isLoadingInventory = MutableStateFlow(true)
    val isLoadingInventory: StateFlow<Boolean> = _isLoadingInventory.asStateFlow()

    init {
        loadInventory()
    }

    private fun loadInventory() {
        viewModelScope.launch {
            // Each emission replaces the whole list. The collection runs until viewModelScope is
            // cancelled, so the loading flag only flips after the first emission.
            repository.observeInventory().collect { items ->
                _inventoryItems.value = items
                _isLoadingInventory.value = false
            }
        }
    }

    // Pre-selects the product with the given inventory item id
    fun setPrefilledProduct(itemId: String) {
        viewModelScope.launch {
            val result = repository.getInventoryItem(itemId)
            // If the lookup fails or returns nothing, the form is left unchanged and no error is
            // shown.
            result.getOrNull()?.let { item ->
                _uiState.value = _uiState.value.copy(
                    selectedProduct = item,
                    quantity = 1
                )
            }
        }
    }

    /**
     * Choosing a product resets the quantity to 1 and clears any old stock error, since that error
     * was measured against the previous product.
     */
    fun selectProduct(item: InventoryItem) {
        _uiState.value = _uiState.value.copy(
            selectedProduct = item,
            quantity = 1,
            showProductPicker = false,
            quantityError = null
        )
    }

    fun showProductPicker() {
        _uiState.value = _uiState.value.copy(showProductPicker = true)
    }

    fun hideProductPicker() {
        _uiState.value = _uiState.value.copy(showProductPicker = false)
    }

    fun updateQuantity(quantity: Int) {
        val selected = _uiState.value.selectedProduct
        // The stock check uses the raw input before clamping. With stock 5, an input of 8 stores 8
        // and shows "Only 5 units available". Inputs of 0 or -3 store 1 with no error.
        val error = if (selected != null && quantity > selected.stockQuantity) {
            "Only ${selected.stockQuantity} units available"
        } else null

        _uiState.value = _uiState.value.copy(
            quantity = maxOf(1, quantity),
            quantityError = error
        )
    }

    fun updateBillDate(date: String) {
        _uiState.value = _uiState.value.copy(
            billDate = date,
            billDateError = if (date.isBlank()) "Bill date is required" else null
        )
    }

    fun updateProductRefNo(refNo: String) {
        _uiState.value = _uiState.value.copy(productRefNo = refNo)
    }

    fun updateMaterialCondition(condition: String) {
        _uiState.value = _uiState.value.copy(materialCondition = condition)
    }

    fun updateBuyerName(name: String) {
        _uiState.value = _uiState.value.copy(
            buyerName = name,
            buyerNameError = if (name.isBlank()) "Buyer name is required" else null
        )
    }

    fun updateNotes(notes: String) {
        _uiState.value = _uiState.value.copy(
            notes = notes,
            notesError = if (notes.isBlank()) "Notes are required" else null
        )
    }

    fun confirmSale(onComplete: () -> Unit) {
        val state = _uiState.value
        // Without a product or a signed-in user this returns silently and never calls onComplete.
        val product = state.selectedProduct ?: return
        val userId = repository.getCurrentUserId() ?: return

        // All three fields are checked, not just the first blank one, so every missing field shows
        // its error at once.
        var hasError = false
        if (state.billDate.isBlank()) {
            // Reads come from the captured state, but each write copies the latest _uiState value,
            // so the error messages build on one another instead of overwriting earlier ones.
            _uiState.value = _uiState.value.copy(billDateError = "Bill date is required")
            hasError = true
        }
        if (state.buyerName.isBlank()) {
            _uiState.value = _uiState.value.copy(buyerNameError = "Buyer name is required")
            hasError = true
        }
        if (state.notes.isBlank()) {
            _uiState.value = _uiState.value.copy(notesError = "Notes are required")
            hasError = true
        }
        // Also defers to the state's own isValid, so a quantity error blocks submission as well.
        if (hasError || !state.isValid) return

        viewModelScope.launch {
            // isSubmitting stays true until recordSale returns, and submissionError is cleared so a
            // stale failure isn't shown during the retry.
            _uiState.value = _uiState.value.copy(isSubmitting = true, submissionError = null)
            // currentStock is the stock level from when the product was selected, not a fresh
            // read. The user name falls back to "Staff" when no display name is available.
            val result = repository.recordSale(
                inventoryItemId = product.id,
                productName = product.productName,
                sku = product.sku,
                quantitySold = state.quantity,
                billDate = state.billDate,
                productRefNo = state.productRefNo,
                materialCondition = state.materialCondition,
                buyerName = state.buyerName.ifBlank { null },
                notes = state.notes.ifBlank { null },
                currentStock = product.stockQuantity,
                userId = userId,
                userName = repository.getCurrentUserDisplayName() ?: "Staff"
            )

            // On success, submissionSuccess is set before onComplete runs. On failure, a generic
            // message is used when the exception has none.
            result.fold(
                onSuccess = {
                    _uiState.value = _uiState.value.copy(isSubmitting = false, submissionSuccess = true)
                    onComplete()
                },
                onFailure = { error ->
                    _uiState.value = _uiState.value.copy(
                        isSubmitting = false,
                        submissionError = error.message ?: "Failed to record sale"
                    )
                }
            )
        }
    }
}
