/*
 * Backs the inward-stock screens: a list of entries, a detail view for one entry, and a two-step
 * form for recording new stock. Each screen reads its own read-only StateFlow, and the view model
 * writes the matching mutable flow. In step 1 the update calls edit fields, selectGroup or
 * createNewGroup fill in the group and reference number, and goToStep2 checks everything before
 * moving on. Step 2 collects up to six photos, and approveEntry then compresses them, creates the
 * entry and approves it in one coroutine. Entries and groups are streamed from StockRepository
 * from construction onward.
 */
package com.priterex.stockflow.ui.inward

import android.content.ContentResolver
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priterex.stockflow.data.model.InwardStockEntry
import com.priterex.stockflow.data.model.ProductGroup
import com.priterex.stockflow.data.repository.StockRepository
import com.priterex.stockflow.util.ImageCompressor
import com.priterex.stockflow.util.SkuGenerator
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * Hilt supplies the repository and image compressor. All work runs in viewModelScope, so any
 * running load, lookup or submission is cancelled when the view model is cleared.
 */
@HiltViewModel
class InwardViewModel @Inject constructor(
    private val repository: StockRepository,
    private val imageCompressor: ImageCompressor
) : ViewModel() {

    /**
     * Declared internal rather than private, so other code in the same module can write the list
     * state directly.
     */
    internal val _listState = MutableStateFlow(InwardListUiState())
    val listState: StateFlow<InwardListUiState> = _listState.asStateFlow()

    /**
     * Only loadInwardDetail writes this, and it replaces the whole value each time.
     */
    private val _detailState = MutableStateFlow(InwardDetailUiState())
    val detailState: StateFlow<InwardDetailUiState> = _detailState.asStateFlow()

    /**
     * Shared by every form method. Each write copies the latest value and changes only its own
     * part, so edits from different calls do not undo each other.
     */
    internal val _newEntryState = MutableStateFlow(InwardNewEntryUiState())
    val newEntryState: StateFlow<InwardNewEntryUiState> = _newEntryState.asStateFlow()

    /**
     * Both streams start once, when the view model is built, and stay collected until
     * viewModelScope is cancelled.
     */
    init {
        loadInwardEntries()
        observeGroups()
    }

    /**
     * A failure in the flow goes to the catch handler, which is given this view model and the flow
     * collector. Catch only handles failures from upstream, so emissions collected before the
     * failure are kept.
     */
    private fun loadInwardEntries() {
        viewModelScope.launch {
            repository.observeInwardEntries()
                .catch { e -> InwardEntriesErrorHandler(this@InwardViewModel)(this, e) }
                .collect(InwardEntriesCollector(this@InwardViewModel))
        }
    }

    /**
     * Same pattern as loadInwardEntries, but the error handler here is built without a reference
     * to the view model.
     */
    private fun observeGroups() {
        viewModelScope.launch {
            repository.observeGroups()
                .catch { e -> GroupsErrorHandler()(this, e) }
                .collect(GroupsCollector(this@InwardViewModel))
        }
    }

    /**
     * Setting a fresh loading state first clears any entry or error from an earlier call, so the
     * screen never shows a different entry while this one loads.
     */
    fun loadInwardDetail(id: String) {
        viewModelScope.launch {
            _detailState.value = InwardDetailUiState(isLoading = true)
            repository.getInwardEntry(id)
                .onSuccess { entry ->
                    _detailState.value = InwardDetailUiState(
                        isLoading = false,
                        entry = entry
                    )
                }
                .onFailure { e ->
                    _detailState.value = InwardDetailUiState(
                        isLoading = false,
                        error = e.message ?: "Failed to load details"
                    )
                }
        }
    }

    /**
     * On success the new group is added to the local list and selected at once, without waiting
     * for the group stream to emit it again. The reference number is looked up by group name, the
     * same way selectGroup does it.
     */
    fun createNewGroup(name: String) {
        viewModelScope.launch {
            repository.createGroup(name)
                .onSuccess { id ->
                    val newGroup = com.priterex.stockflow.data.model.ProductGroup(id = id, name = name)
                    // Auto-generate reference number
                    val refNo = repository.getNextReferenceNo(name)
                    // Clears error as well, so an earlier failed group creation stops showing once
                    // this one succeeds.
                    _newEntryState.value = _newEntryState.value.copy(
                        groups = _newEntryState.value.groups + newGroup,
                        selectedGroup = newGroup,
                        step1 = _newEntryState.value.step1.copy(
                            groupId = newGroup.id,
                            groupName = newGroup.name,
                            inwardNumber = refNo
                        ),
                        error = null
                    )
                }
                .onFailure { e ->
                    _newEntryState.value = _newEntryState.value.copy(
                        error = e.message ?: "Failed to create group"
                    )
                }
        }
    }

    /**
     * Each update call stores the raw text and clears only that field's error, so a message set by
     * goToStep2 goes away as soon as the user edits that field.
     */
    fun updateProductName(name: String) {
        _newEntryState.value = _newEntryState.value.copy(
            step1 = _newEntryState.value.step1.copy(productName = name, productNameError = null)
        )
    }

    fun updateSku(sku: String) {
        _newEntryState.value = _newEntryState.value.copy(
            step1 = _newEntryState.value.step1.copy(sku = sku, skuError = null)
        )
    }

    fun updateSupplierName(name: String) {
        _newEntryState.value = _newEntryState.value.copy(
            step1 = _newEntryState.value.step1.copy(supplierName = name, supplierNameError = null)
        )
    }

    fun updateInwardDate(date: String) {
        _newEntryState.value = _newEntryState.value.copy(
            step1 = _newEntryState.value.step1.copy(inwardDate = date, inwardDateError = null)
        )
    }

    fun updateInvoiceDate(date: String) {
        _newEntryState.value = _newEntryState.value.copy(
            step1 = _newEntryState.value.step1.copy(invoiceDate = date, invoiceDateError = null)
        )
    }

    fun updateInvoiceNo(no: String) {
        _newEntryState.value = _newEntryState.value.copy(
            step1 = _newEntryState.value.step1.copy(invoiceNo = no, invoiceNoError = null)
        )
    }

    fun updateQuantity(quantity: String) {
        _newEntryState.value = _newEntryState.value.copy(
            step1 = _newEntryState.value.step1.copy(quantityInward = quantity, quantityError = null)
        )
    }

    /**
     * Quality and the two material-condition fields have no validation in goToStep2, so there is
     * no error to clear.
     */
    fun updateQuality(quality: String) {
        _newEntryState.value = _newEntryState.value.copy(
            step1 = _newEntryState.value.step1.copy(quality = quality)
        )
    }

    fun updateMaterialCondition(condition: String) {
        _newEntryState.value = _newEntryState.value.copy(
            step1 = _newEntryState.value.step1.copy(materialCondition = condition)
        )
    }

    fun updateMaterialConditionDate(date: String) {
        _newEntryState.value = _newEntryState.value.copy(
            step1 = _newEntryState.value.step1.copy(materialConditionDate = date)
        )
    }

    /**
     * Keeps the last reference-number lookup so that the next selectGroup can cancel it.
     */
    private var selectGroupJob: Job? = null

    /**
     * The reference number is fetched per group name. If the user picks groups quickly, each pick
     * cancels the lookup of the one before, so the last pick decides which group is selected.
     */
    fun selectGroup(group: ProductGroup) {
        selectGroupJob?.cancel()
        selectGroupJob = viewModelScope.launch {
            val refNo = repository.getNextReferenceNo(group.name)
            _newEntryState.value = _newEntryState.value.copy(
                selectedGroup = group,
                step1 = _newEntryState.value.step1.copy(
                    groupId = group.id,
                    groupName = group.name,
                    inwardNumber = refNo
                )
            )
        }
    }

    /**
     * Adds an empty row that the user fills in later. A row left blank blocks goToStep2 until it
     * is filled or removed.
     */
    fun addDynamicField() {
        val current = _newEntryState.value.step1
        _newEntryState.value = _newEntryState.value.copy(
            step1 = current.copy(
                dynamicFields = current.dynamicFields + ("" to "")
            )
        )
    }

    /**
     * Replaces the whole pair at index, so the caller must pass both the key and the value each
     * time, even if only one changed.
     */
    fun updateDynamicField(index: Int, key: String, value: String) {
        val current = _newEntryState.value.step1
        val fields = current.dynamicFields.toMutableList()
        // An index outside the list is ignored, with no error and no state change.
        if (index >= 0 && index < fields.size) {
            fields[index] = key to value
            _newEntryState.value = _newEntryState.value.copy(
                step1 = current.copy(dynamicFields = fields)
            )
        }
    }

    /**
     * Later rows move down one place after the removal, so indexes the UI holds for them must be
     * read again from the new list.
     */
    fun removeDynamicField(index: Int) {
        val current = _newEntryState.value.step1
        val fields = current.dynamicFields.toMutableList()
        if (index >= 0 && index < fields.size) {
            fields.removeAt(index)
            _newEntryState.value = _newEntryState.value.copy(
                step1 = current.copy(dynamicFields = fields)
            )
        }
    }

    /**
     * Does nothing unless both the product name and the group name are non-blank. A SKU already
     * typed by the user is overwritten. It does not clear skuError.
     */
    fun generateSku() {
        val current = _newEntryState.value.step1
        if (current.productName.isNotBlank() && current.groupName.isNotBlank()) {
            val sku = SkuGenerator.generate(current.productName, current.groupName)
            _newEntryState.value = _newEntryState.value.copy(
                step1 = current.copy(sku = sku)
            )
        }
    }

    /**
     * Every check runs, even after one fails, so that all field errors show at once. Each check
     * reads its condition from current but writes on top of the latest state, so the errors pile
     * up instead of replacing each other. error is cleared first so that an old
     * dynamic-field message does not stay once the rows are fixed.
     */
    fun goToStep2() {
        // All checks read this snapshot, so the flags show the form exactly as it was when the
        // user pressed next.
        val current = _newEntryState.value.step1
        var valid = true
        _newEntryState.value = _newEntryState.value.copy(error = null)

        if (current.productName.isBlank()) {
            _newEntryState.value = _newEntryState.value.copy(
                step1 = _newEntryState.value.step1.copy(productNameError = "Product name is required")
            )
            valid = false
        }
        if (current.sku.isBlank()) {
            _newEntryState.value = _newEntryState.value.copy(
                step1 = _newEntryState.value.step1.copy(skuError = "SKU is required")
            )
            valid = false
        }
        if (current.inwardDate.isBlank()) {
            _newEntryState.value = _newEntryState.value.copy(
                step1 = _newEntryState.value.step1.copy(inwardDateError = "Inward date is required")
            )
            valid = false
        }
        if (current.supplierName.isBlank()) {
            _newEntryState.value = _newEntryState.value.copy(
                step1 = _newEntryState.value.step1.copy(supplierNameError = "Supplier name is required")
            )
            valid = false
        }
        if (current.invoiceDate.isBlank()) {
            _newEntryState.value = _newEntryState.value.copy(
                step1 = _newEntryState.value.step1.copy(invoiceDateError = "Invoice date is required")
            )
            valid = false
        }
        if (current.invoiceNo.isBlank()) {
            _newEntryState.value = _newEntryState.value.copy(
                step1 = _newEntryState.value.step1.copy(invoiceNoError = "Invoice number is required")
            )
            valid = false
        }
        // The quantity must parse as an Int greater than zero. For example, "12" passes, while
        // "0", "-3", "" and "1.5" all set quantityError.
        if (current.quantityInward.toIntOrNull() == null || current.quantityInward.toIntOrNull()!! <= 0) {
            _newEntryState.value = _newEntryState.value.copy(
                step1 = _newEntryState.value.step1.copy(quantityError = "Valid quantity is required")
            )
            valid = false
        }

        // Validate dynamic fields - every row needs both a non-blank name and value
        val invalidDynamicFields = current.dynamicFields.filter { (key, value) ->
            key.isBlank() || value.isBlank()
        }
        // Dynamic-field problems go into the shared error instead of a per-row error. One
        // blank name or value in any row blocks moving on. An empty list of rows passes.
        if (invalidDynamicFields.isNotEmpty()) {
            valid = false
            // Show a generic error for blank dynamic fields
            _newEntryState.value = _newEntryState.value.copy(
                error = "All item detail fields must have both a name and value. Remove incomplete rows or fill them in."
            )
        }

        // The step changes only when every check passed. Otherwise the form stays on step 1 with
        // all errors shown.
        if (valid) {
            _newEntryState.value = _newEntryState.value.copy(step = 2)
        }
    }

    /**
     * Only the step changes, so the step 1 fields and the step 2 photos are kept when going back.
     */
    fun goBackToStep1() {
        _newEntryState.value = _newEntryState.value.copy(step = 1)
    }

    /**
     * At most six photos. Once six are chosen, further URIs are dropped silently.
     */
    fun addPhotoUri(uri: String) {
        val current = _newEntryState.value.step2
        if (current.selectedPhotoUris.size < 6) {
            _newEntryState.value = _newEntryState.value.copy(
                step2 = current.copy(
                    selectedPhotoUris = current.selectedPhotoUris + uri
                )
            )
        }
    }

    /**
     * The index must be inside selectedPhotoUris, because removeAt is called on it directly.
     */
    fun removePhoto(index: Int) {
        val current = _newEntryState.value.step2
        val uris = current.selectedPhotoUris.toMutableList()
        uris.removeAt(index)
        _newEntryState.value = _newEntryState.value.copy(
            step2 = current.copy(selectedPhotoUris = uris)
        )
    }

    /**
     * The flow is: check sign-in, mark submitting, compress the photos, build the entry, create
     * it, then approve it. onComplete runs only when both repository calls succeed.
     */
    fun approveEntry(onComplete: () -> Unit, contentResolver: ContentResolver? = null) {
        viewModelScope.launch {
            // Every later step uses this snapshot of the form. Edits made while the submission
            // runs are not part of the saved entry.
            val ns = _newEntryState.value
            val entry = ns.step1
            // Without a signed-in user the coroutine returns here, before isSubmitting is set, with
            // an error for the screen.
            val userId = repository.getCurrentUserId() ?: run {
                _newEntryState.value = ns.copy(step2 = ns.step2.copy(submissionError = "Not signed in"))
                return@launch
            }

            // Marks the form as submitting and clears any earlier submission error before the slow
            // image work starts.
            _newEntryState.value = ns.copy(step2 = ns.step2.copy(isSubmitting = true, submissionError = null))

            // Pre-process images: compress and save original locally before entity creation
            val compressedUris = mutableListOf<String>()
            val originalUris = mutableListOf<String>()
            var compressionFailed = false

            // Each photo must produce both a compressed copy and a saved original. If either is
            // null, the loop stops at that photo and the whole submission is abandoned.
            if (contentResolver != null) {
                for (uriStr in ns.step2.selectedPhotoUris) {
                    val uri = Uri.parse(uriStr)
                    val compressedUri = imageCompressor.compressImage(contentResolver, uri)
                    val originalUri = imageCompressor.saveOriginalImage(contentResolver, uri)
                    if (compressedUri != null && originalUri != null) {
                        compressedUris.add(compressedUri.toString())
                        originalUris.add(originalUri.toString())
                    } else {
                        compressionFailed = true
                        // Copies already made for earlier photos stay where they are. Nothing is
                        // created in the repository.
                        break
                    }
                }
            } else {
                // Fallback when contentResolver is not available: use the selected URIs as they are
                compressedUris.addAll(ns.step2.selectedPhotoUris)
                originalUris.addAll(ns.step2.selectedPhotoUris)
            }

            // The step 2 value is rebuilt from the snapshot, so the selected photos stay on screen
            // for another try.
            if (compressionFailed) {
                _newEntryState.value = _newEntryState.value.copy(
                    step2 = ns.step2.copy(
                        isSubmitting = false,
                        submissionError = "Image compression failed. Please verify that all selected images are valid."
                    )
                )
                return@launch
            }

            // Creator name: display name, then e-mail, then user id
            val createdByName = repository.getCurrentUserDisplayName()
                ?: repository.getCurrentUser()?.email
                ?: userId

            // Quantity falls back to 0 only if the text does not parse, which goToStep2 has
            // already ruled out. toMap keeps the last value for a repeated key, so
            // [("Color","Red"), ("Color","Blue")] is saved as {"Color": "Blue"}. photoUrls starts
            // empty because the photos are passed to the approve call instead.
            val inwardEntry = InwardStockEntry(
                productName = entry.productName,
                sku = entry.sku,
                inwardNumber = entry.inwardNumber,
                inwardDate = entry.inwardDate,
                groupId = entry.groupId,
                groupName = entry.groupName,
                supplierName = entry.supplierName,
                invoiceDate = entry.invoiceDate,
                invoiceNo = entry.invoiceNo,
                quantityInward = entry.quantityInward.toIntOrNull() ?: 0,
                supplierReference = entry.supplierReference,
                quality = entry.quality,
                materialCondition = entry.materialCondition,
                materialConditionDate = entry.materialConditionDate,
                dynamicFields = entry.dynamicFields.toMap(),
                photoUrls = emptyList(),
                status = "PENDING",
                createdBy = createdByName
            )

            // The generated id from createInwardEntry is put on the entry before approval. If
            // approval fails, the created entry stays in the repository in its PENDING form. The
            // approver name falls back to "Staff", not to the user id as the creator name does.
            repository.createInwardEntry(inwardEntry)
                .fold(
                    onSuccess = { generatedId ->
                        val entryWithId = inwardEntry.copy(id = generatedId)
                        val approverName = repository.getCurrentUserDisplayName()
                            ?: repository.getCurrentUser()?.email
                            ?: "Staff"
                        repository.approveInwardEntry(entryWithId, userId, approverName, compressedUris, originalUris)
                            .fold(
                                onSuccess = {
                                    _newEntryState.value = _newEntryState.value.copy(
                                        step2 = ns.step2.copy(
                                            isSubmitting = false,
                                            submissionSuccess = true
                                        )
                                    )
                                    onComplete()
                                },
                                onFailure = { e ->
                                    _newEntryState.value = _newEntryState.value.copy(
                                        step2 = _newEntryState.value.step2.copy(
                                            isSubmitting = false,
                                            submissionError = e.message ?: "Failed to approve entry"
                                        )
                                    )
                                }
                            )
                    },
                    onFailure = { e ->
                        _newEntryState.value = _newEntryState.value.copy(
                            step2 = _newEntryState.value.step2.copy(
                                isSubmitting = false,
                                submissionError = e.message ?: "Failed to create entry"
                            )
                        )
                    }
                )
        }
    }

    /**
     * These three getters ask the repository again on every read and keep no copy, so they follow
     * sign-in changes.
     */
    val currentUserId: String? get() = repository.getCurrentUserId()
    val currentUserDisplayName: String? get() = repository.getCurrentUserDisplayName()
    val currentUserEmail: String? get() = repository.getCurrentUser()?.email
}
