/*
 * Backs a faulty-product list and a detail screen where staff decide to sell or discard an item.
 * The list state comes from a repository flow collected for the view model's lifetime, and the
 * detail state is rebuilt on each detail load, with missing photos filled in from the item's
 * source records. On the detail screen, selectAction and updateDecisionComments fill the decision
 * before confirmStatusChange submits it. Submission only goes ahead once an item is loaded and an
 * action is selected.
 */
package com.priterex.stockflow.ui.faulty

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priterex.stockflow.data.model.FaultyAction
import com.priterex.stockflow.data.model.FaultyDecisionState
import com.priterex.stockflow.data.repository.StockRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

@HiltViewModel
class FaultyViewModel @Inject constructor(
    private val repository: StockRepository
) : ViewModel() {

    // ── List screen ──

    private val _listState = MutableStateFlow(FaultyListUiState())
    val listState: StateFlow<FaultyListUiState> = _listState.asStateFlow()

    init {
        // Collection starts at construction, so the list fills without the screen asking for it.
        loadFaultyProducts()
    }

    private fun loadFaultyProducts() {
        viewModelScope.launch {
            repository.observeFaultyProducts()
                .catch { e -> _listState.value = _listState.value.copy(error = e.message, isLoading = false) }
                .collect { products ->
                    _listState.value = _listState.value.copy(items = products, isLoading = false)
                }
        }
    }

    /**
     * Only the stored filter changes; items are neither re-queried nor filtered here.
     */
    fun onStatusFilterSelected(filter: String?) {
        _listState.value = _listState.value.copy(selectedStatusFilter = filter)
    }

    // ── Detail / decision screen ──

    private val _detailState = MutableStateFlow(FaultyDetailUiState())
    val detailState: StateFlow<FaultyDetailUiState> = _detailState.asStateFlow()

    fun loadFaultyDetail(faultyId: String) {
        viewModelScope.launch {
            // The whole state is replaced, so an earlier item's selected action, comments or error
            // never carries over to the next item.
            _detailState.value = FaultyDetailUiState(isLoading = true)
            repository.getFaultyProduct(faultyId)
                .onSuccess { faultyProduct ->
                    if (faultyProduct == null) {
                        _detailState.value = FaultyDetailUiState(
                            error = "Faulty product not found",
                            isLoading = false
                        )
                        // This leaves only the onSuccess lambda, skipping the photo backfill and
                        // the final state write below.
                        return@onSuccess
                    }

                    // Backfill photos if the faulty product has none
                    val resolved = if (faultyProduct.photoUrls.isEmpty()) {
                        var photos = mutableListOf<String>()
                        var originalPhotos = mutableListOf<String>()

                        // Try from source inventory item first
                        val sourceInvId = faultyProduct.sourceInventoryItemId
                        if (!sourceInvId.isNullOrBlank()) {
                            repository.getInventoryItem(sourceInvId).getOrNull()?.let { inv ->
                                photos.addAll(inv.photoUrls)
                                originalPhotos.addAll(inv.originalPhotoUrls)
                            }
                        }

                        // Try from source inward entry if still no photos
                        if (photos.isEmpty()) {
                            val sourceInfId = faultyProduct.sourceInwardEntryId
                            if (!sourceInfId.isNullOrBlank()) {
                                repository.getInwardEntry(sourceInfId).getOrNull()?.let { inf ->
                                    photos.addAll(inf.photoUrls)
                                    originalPhotos.addAll(inf.originalPhotoUrls)
                                }
                            }
                        }

                        // When neither source has photos, the product is kept unchanged and any
                        // collected original URLs are dropped.
                        if (photos.isNotEmpty()) {
                            faultyProduct.copy(
                                photoUrls = photos,
                                originalPhotoUrls = originalPhotos
                            )
                        } else faultyProduct
                    } else faultyProduct

                    // Each load starts with an empty decision.
                    _detailState.value = FaultyDetailUiState(
                        item = resolved,
                        decision = FaultyDecisionState(),
                        isLoading = false
                    )
                }
                .onFailure {
                    _detailState.value = FaultyDetailUiState(
                        error = it.message ?: "Failed to load",
                        isLoading = false
                    )
                }
        }
    }

    fun selectAction(action: FaultyAction) {
        _detailState.value = _detailState.value.copy(
            decision = _detailState.value.decision.copy(selectedAction = action)
        )
    }

    fun updateDecisionComments(comments: String) {
        _detailState.value = _detailState.value.copy(
            decision = _detailState.value.decision.copy(decisionComments = comments)
        )
    }

    /**
     * The method returns without doing anything, and without calling onComplete, when no item is
     * loaded, no action is chosen, or there is no current user id. Every later state write copies
     * the decision captured here, so comment edits made during submission are replaced.
     */
    fun confirmStatusChange(onComplete: () -> Unit) {
        val item = _detailState.value.item ?: return
        val decision = _detailState.value.decision
        val action = decision.selectedAction ?: return
        val staffId = repository.getCurrentUserId() ?: return

        viewModelScope.launch {
            _detailState.value = _detailState.value.copy(
                decision = decision.copy(isSubmitting = true, submissionError = null)
            )
            // The status string is chosen from the action, and action.name is also passed
            // unchanged.
            val newStatus = when (action) {
                FaultyAction.SELL -> "SOLD"
                FaultyAction.DISCARD -> "DISCARDED"
            }
            val staffName = repository.getCurrentUserDisplayName() ?: "Staff"
            // Blank comments are sent as null.
            repository.updateFaultyProductStatus(
                item.id,
                newStatus,
                action.name,
                decision.decisionComments.ifBlank { null },
                staffId,
                staffName
            ).onSuccess {
                _detailState.value = _detailState.value.copy(
                    decision = decision.copy(isSubmitting = false, submissionSuccess = true)
                )
                // onComplete runs only on success, after the success flag is set.
                onComplete()
            }.onFailure {
                _detailState.value = _detailState.value.copy(
                    decision = decision.copy(isSubmitting = false, submissionError = it.message ?: "Failed to update status")
                )
            }
        }
    }
}
