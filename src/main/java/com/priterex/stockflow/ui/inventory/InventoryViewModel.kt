/*
 * Holds the inventory list and item detail screen state. In init, the repository's inventory
 * stream is merged with its faulty-products stream. InventoryErrorHandler and
 * InventoryItemsCollector receive this view model to handle that merged stream. listState
 * recombines items, search query, group, loading and error whenever any of them changes. Detail
 * actions replace _detailState through copy. loadItemDetail must supply an item before saveEditing
 * does anything. recordTestResult compresses photos, stores the check, then deletes either the
 * item's old photos or the new ones.
 */
package com.priterex.stockflow.ui.inventory

import android.content.ContentResolver
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priterex.stockflow.data.model.InventoryItem
import com.priterex.stockflow.data.repository.StockRepository
import com.priterex.stockflow.util.ImageCompressor
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class InventoryViewModel @Inject constructor(
    internal val repository: StockRepository,
    private val imageCompressor: ImageCompressor
) : ViewModel() {

    // ── State holders ────────────────────────────────────────────
    internal val _items = MutableStateFlow<List<InventoryItem>>(emptyList())
    private val _searchQuery = MutableStateFlow("")
    private val _selectedGroup = MutableStateFlow<String?>(null)
    /**
     * Starts true, so the list begins in a loading state before any inventory has arrived.
     */
    internal val _isLoading = MutableStateFlow(true)
    internal val _error = MutableStateFlow<String?>(null)

    // ── Public StateFlows ────────────────────────────────────────
    /** Combined list UI state. */
    val listState: StateFlow<InventoryListUiState> = combine(
        _items, _searchQuery, _selectedGroup, _isLoading, _error, InventoryListStateBuilder()
    )
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), InventoryListUiState())

    /** Detail screen state */
    internal val _detailState = MutableStateFlow(InventoryDetailUiState())
    /**
     * Each update in this class replaces the whole detail value through copy, so collectors see
     * every change as a new state.
     */
    val detailState: StateFlow<InventoryDetailUiState> = _detailState.asStateFlow()

    /** All inventory items. */
    val allItems: StateFlow<List<InventoryItem>> = _items.asStateFlow()

    init {
        // The collection lasts as long as viewModelScope. combine waits until both repository
        // flows have emitted once, then re-merges on each emission from either. catch covers only
        // failures from those flows and the merger, not from the collector.
        viewModelScope.launch {
            repository.observeInventory()
                .combine(repository.observeFaultyProducts(), FaultyRowsMerger())
                .catch(InventoryErrorHandler(this@InventoryViewModel))
                .collect(InventoryItemsCollector(this@InventoryViewModel))
        }
    }

    // ── Actions ──────────────────────────────────────────────────

    fun updateSearchQuery(query: String) {
        // Each new query value makes listState's combine emit again.
        _searchQuery.value = query
    }

    fun selectGroup(group: String?) {
        _selectedGroup.value = group
    }

    fun loadItemDetail(id: String) {
        viewModelScope.launch {
            // Clears any earlier error before loading; the previous item stays until the result
            // arrives.
            _detailState.value = _detailState.value.copy(isLoading = true, error = null)
            // The edit fields are seeded from the loaded item. For example, a unitPrice of 4.5
            // becomes "4.5". A null item gives "", "0.0" and "20". A failure keeps the old item
            // and edit fields.
            repository.getInventoryItem(id)
                .onSuccess { item ->
                    _detailState.value = _detailState.value.copy(
                        item = item,
                        isLoading = false,
                        editDescription = item?.description ?: "",
                        editUnitPrice = item?.unitPrice?.toString() ?: "0.0",
                        editLowStockThreshold = item?.lowStockThreshold?.toString() ?: "20"
                    )
                }
                .onFailure { e ->
                    _detailState.value = _detailState.value.copy(
                        isLoading = false,
                        error = e.message ?: "Failed to load product details"
                    )
                }
        }
    }

    fun startEditing() {
        // Only sets the flag; the edit fields keep whatever the last load or update left.
        _detailState.value = _detailState.value.copy(isEditing = true)
    }

    fun updateEditDescription(value: String) {
        // Text is stored exactly as typed, with no parsing or validation here.
        _detailState.value = _detailState.value.copy(editDescription = value)
    }

    fun updateEditUnitPrice(value: String) {
        _detailState.value = _detailState.value.copy(editUnitPrice = value)
    }

    fun updateEditLowStockThreshold(value: String) {
        _detailState.value = _detailState.value.copy(editLowStockThreshold = value)
    }

    fun saveEditing() {
        val currentState = _detailState.value
        // State is read once before the launch, so the saver works on this snapshot. Nothing
        // happens if no item has been loaded.
        val item = currentState.item ?: return
        
        viewModelScope.launch(block = InventoryEditSaver(currentState, item, this))
    }

    /** Records a test pass or reports a defect issue for an inventory item. */
    fun recordTestResult(
        inventoryItem: InventoryItem,
        isDefective: Boolean,
        notes: String,
        photoUris: List<String>,
        contentResolver: ContentResolver?,
        onComplete: () -> Unit
    ) {
        viewModelScope.launch {
            _detailState.value = _detailState.value.copy(isLoading = true, error = null)

            // Paired lists: index i in each comes from the same source URI.
            val compressedPaths = mutableListOf<String>()
            val originalPaths = mutableListOf<String>()

            var compressionFailed = false
            // A null resolver skips all photo work, and the check is recorded with empty photo
            // lists.
            contentResolver?.let { resolver ->
                for (uriStr in photoUris) {
                    val uri = Uri.parse(uriStr)
                    val compressedUri = imageCompressor.compressImage(resolver, uri)
                    val originalUri = imageCompressor.saveOriginalImage(resolver, uri)
                    // One failed compression or copy ends the loop at that URI.
                    if (compressedUri == null || originalUri == null) {
                        compressionFailed = true
                        break
                    }
                    compressedPaths.add(compressedUri.toString())
                    originalPaths.add(originalUri.toString())
                }
            }

            if (compressionFailed) {
                _detailState.value = _detailState.value.copy(
                    isLoading = false,
                    error = "Failed to process test photos."
                )
                // Stops before any repository call, so nothing is recorded.
                return@launch
            }

            // One Date is used for both the stored check and the local lastCheckDate.
            val today = Date()
            val result = if (isDefective) {
                repository.reportIssueFromInventory(
                    inventoryItem = inventoryItem,
                    inspectionNotes = notes,
                    userId = repository.getCurrentUserId() ?: "",
                    userName = repository.getCurrentUserDisplayName() ?: "Staff",
                    photoUrls = compressedPaths,
                    originalPhotoUrls = originalPaths,
                    checkDate = today
                )
            } else {
                repository.logTestPass(
                    inventoryItem = inventoryItem,
                    notes = notes,
                    userId = repository.getCurrentUserId() ?: "",
                    userName = repository.getCurrentUserDisplayName() ?: "Staff",
                    photoUrls = compressedPaths,
                    originalPhotoUrls = originalPaths,
                    checkDate = today
                )
            }

            result.onSuccess {
                // The old photos go only once the new test check is stored
                imageCompressor.deletePhotos(inventoryItem.photoUrls + inventoryItem.originalPhotoUrls)
                // Update local detail screen item state
                val currentItem = _detailState.value.item
                // The local copy is patched only when the detail screen still shows the same item.
                if (currentItem != null && currentItem.id == inventoryItem.id) {
                    // A defect removes one unit, floored at zero. Quantity 1 becomes 0, and 0
                    // stays 0.
                    val nextQty = if (isDefective) {
                        (currentItem.stockQuantity - 1).coerceAtLeast(0)
                    } else {
                        currentItem.stockQuantity
                    }
                    val nextStatus = when {
                        // With a threshold of 20, quantity 19 is LOW_STOCK and 20 is IN_STOCK.
                        nextQty <= 0 -> "OUT_OF_STOCK"
                        nextQty < currentItem.lowStockThreshold -> "LOW_STOCK"
                        else -> "IN_STOCK"
                    }
                    // The new photo lists replace the old ones, matching the deletion done above.
                    val updatedItem = currentItem.copy(
                        stockQuantity = nextQty,
                        photoUrls = compressedPaths,
                        originalPhotoUrls = originalPaths,
                        status = nextStatus,
                        lastCheckDate = today
                    )
                    _detailState.value = _detailState.value.copy(
                        item = updatedItem,
                        isLoading = false
                    )
                } else {
                    // Another item is shown, so only the loading flag is cleared.
                    _detailState.value = _detailState.value.copy(isLoading = false)
                }
                // onComplete runs only on success; the failure path leaves it uncalled.
                onComplete()
            }.onFailure { e ->
                imageCompressor.deletePhotos(compressedPaths + originalPaths)
                // The item's old photos are left untouched, and the newly made files are removed.
                _detailState.value = _detailState.value.copy(
                    isLoading = false,
                    error = e.message ?: "Failed to record test result"
                )
            }
        }
    }
}
