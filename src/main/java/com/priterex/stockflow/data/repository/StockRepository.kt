/*
 * Sits between the app and two remote sources: sign-in calls go to AuthSource and data calls go to
 * FirestoreSource. Most inputs are first passed through InputSanitizer and checked against length,
 * format and sign rules, so bad input fails locally as an IllegalArgumentException inside a
 * Result. Firestore writes run inside runCatching, rethrow the source's failure with getOrThrow,
 * and pass through mapSecurityException, so a permission denial surfaces as a SecurityException.
 * Dashboard statistics are cached for 30 seconds under a mutex. Each successful inward, inventory,
 * sale, faulty-product or test write clears that cache and bumps a generation counter, so a fetch
 * already in flight cannot store stale numbers.
 */
package com.priterex.stockflow.data.repository

import com.google.firebase.firestore.FirebaseFirestoreException
import com.priterex.stockflow.data.model.ActivityLog
import com.priterex.stockflow.data.model.AuthUser
import com.priterex.stockflow.data.model.DashboardStats
import com.priterex.stockflow.data.model.FaultyProduct
import com.priterex.stockflow.data.model.InventoryItem
import com.priterex.stockflow.data.model.InwardStockEntry
import com.priterex.stockflow.data.model.OutwardStockSale
import com.priterex.stockflow.data.model.ProductGroup
import com.priterex.stockflow.data.model.StockFlowUser
import com.priterex.stockflow.data.model.StockStatus
import com.priterex.stockflow.data.model.TestReportState
import com.priterex.stockflow.data.remote.AuthSource
import com.priterex.stockflow.data.remote.FirestoreSource
import com.priterex.stockflow.util.InputSanitizer
import com.priterex.stockflow.util.PasswordValidator
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Central repository over the Firebase sources.
 * Uses AuthSource for authentication and FirestoreSource for data access.
 */
@Singleton
class StockRepository @Inject constructor(
    private val authSource: AuthSource,
    private val firestoreSource: FirestoreSource
) {
    companion object {
        private val EMAIL_REGEX = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$".toRegex()
        /**
         * Used by every SKU check in this class, and those checks match the SKU as passed in,
         * never a sanitized copy.
         */
        private val SKU_REGEX = Regex("^[A-Za-z0-9-_]+$")
    }

    /**
     * Last dashboard result, read and written only while holding statsMutex; null means the next
     * getDashboardStats call must fetch.
     */
    private var cachedStats: DashboardStats? = null
    /**
     * Wall-clock millis when cachedStats was stored, reset to 0 on invalidation.
     */
    private var lastStatsFetchTime = 0L
    /**
     * Guards cachedStats, lastStatsFetchTime and statsGeneration together, so no reader sees one
     * updated without the others; the remote fetch itself runs outside this lock.
     */
    private val statsMutex = Mutex()
    /**
     * A cache stored at time T serves calls while now - T < 30000, so at T + 29999 it is reused
     * and at T + 30000 it is refetched.
     */
    private val statsCacheTtlMs = 30000L
    /**
     * Counts invalidations; getDashboardStats snapshots it before fetching and stores its result
     * only if no write has bumped it since.
     */
    private var statsGeneration = 0L

    /**
     * Called from the .also blocks of successful writes. Clearing and incrementing under one lock
     * means a fetch that snapshotted 3 before the write (counter now 4) still returns its data to
     * its caller but never caches it.
     */
    private suspend fun invalidateStatsCache() {
        statsMutex.withLock {
            cachedStats = null
            lastStatsFetchTime = 0L
            statsGeneration++
        }
    }

    /**
     * Only a FirebaseFirestoreException with code PERMISSION_DENIED is replaced; successes and
     * every other failure, including the local validation errors, come back unchanged. The
     * replacement does not carry the original exception as its cause.
     */
    private fun <T> mapSecurityException(result: Result<T>): Result<T> {
        val e = result.exceptionOrNull()
        if (e != null) {
            if (e is FirebaseFirestoreException && e.code == FirebaseFirestoreException.Code.PERMISSION_DENIED) {
                return Result.failure(SecurityException("Access Denied: You do not have permission to perform this action."))
            }
        }
        return result
    }

    // ──────────────────────────────────────────────
    // Auth — delegates to AuthSource
    // ──────────────────────────────────────────────

    fun getCurrentUser(): AuthUser? = authSource.getCurrentUser()
    fun getCurrentUserId(): String? = authSource.getCurrentUser()?.uid
    /**
     * Null when no one is signed in; a blank display name such as "  " falls back to the email,
     * which may itself be null.
     */
    fun getCurrentUserDisplayName(): String? =
        authSource.getCurrentUser()?.let { user ->
            user.displayName?.takeIf { it.isNotBlank() } ?: user.email
        }

    fun observeAuthState(): Flow<AuthUser?> = authSource.observeAuthState()

    /**
     * Checks run in the order blank, format, empty password, each thrown as an
     * IllegalArgumentException that runCatching wraps. The format check sees the address as typed,
     * and only the trimmed, lowercased form reaches AuthSource. Failures here skip
     * mapSecurityException.
     */
    suspend fun login(email: String, password: String): Result<AuthUser> {
        return runCatching {
            if (email.isBlank()) throw IllegalArgumentException("Email cannot be blank")
            if (!EMAIL_REGEX.matches(email)) throw IllegalArgumentException("Invalid email format")
            if (password.isEmpty()) throw IllegalArgumentException("Password cannot be empty")
            val normalizedEmail = email.trim().lowercase()
            authSource.signInWithEmail(normalizedEmail, password).getOrThrow()
        }
    }

    /** Sign in with a Google ID token */
    suspend fun signInWithGoogle(idToken: String): Result<AuthUser> =
        runCatching { authSource.signInWithGoogle(idToken).getOrThrow() }

    /**
     * Uses the same email rules as login, then PasswordValidator; all its errors are joined into
     * one message, so two failures read as "first; second". The password is sent unmodified.
     */
    suspend fun signUp(email: String, password: String): Result<AuthUser> {
        return runCatching {
            if (email.isBlank()) throw IllegalArgumentException("Email cannot be blank")
            if (!EMAIL_REGEX.matches(email)) throw IllegalArgumentException("Invalid email format")
            
            val passwordValidation = PasswordValidator.validate(password)
            if (!passwordValidation.isValid) {
                val errorMsg = passwordValidation.errors.joinToString("; ")
                throw IllegalArgumentException(errorMsg)
            }
            val normalizedEmail = email.trim().lowercase()
            authSource.signUp(normalizedEmail, password).getOrThrow()
        }
    }

    suspend fun updateDisplayName(name: String) = authSource.updateDisplayName(name)

    fun logout() = authSource.signOut()

    /**
     * Validates like login but forwards the address as given, without trimming or lowercasing.
     */
    suspend fun sendPasswordReset(email: String): Result<Unit> =
        runCatching {
            if (email.isBlank()) throw IllegalArgumentException("Email cannot be blank")
            if (!EMAIL_REGEX.matches(email)) throw IllegalArgumentException("Invalid email format")
            authSource.sendPasswordReset(email).getOrThrow()
        }

    // ──────────────────────────────────────────────
    // User Management (Firestore)
    // ──────────────────────────────────────────────

    suspend fun getUser(userId: String) = firestoreSource.getUser(userId)
    /**
     * Only the permission-denied mapping is added here; the user object is neither validated nor
     * sanitized.
     */
    suspend fun createUser(user: StockFlowUser) = mapSecurityException(
        runCatching { firestoreSource.createUser(user).getOrThrow() }
    )

    // ──────────────────────────────────────────────
    // Groups (Firestore)
    // ──────────────────────────────────────────────

    suspend fun getGroups() = firestoreSource.getGroups()
    fun observeGroups(): Flow<List<ProductGroup>> = firestoreSource.observeGroups()
    /**
     * The 50-character limit is counted on the sanitized name, and that sanitized name is what
     * gets stored. A successful create does not clear the dashboard cache.
     */
    suspend fun createGroup(groupName: String) = mapSecurityException(
        runCatching {
            val sanitizedGroupName = InputSanitizer.sanitize(groupName)
            if (sanitizedGroupName.isBlank()) throw IllegalArgumentException("Group name cannot be blank")
            if (sanitizedGroupName.length > 50) throw IllegalArgumentException("Group name must be 50 characters or less")
            firestoreSource.createGroup(groupName = sanitizedGroupName).getOrThrow()
        }
    )
    suspend fun getNextReferenceNo(groupName: String) = firestoreSource.getNextReferenceNo(groupName)

    // ──────────────────────────────────────────────
    // Inward Stock (Firestore)
    // ──────────────────────────────────────────────

    fun observeInwardEntries(): Flow<List<InwardStockEntry>> = firestoreSource.observeInwardEntries()
    suspend fun getInwardEntry(id: String) = firestoreSource.getInwardEntry(id)
    /**
     * Sanitizes six free-text fields, then validates the sanitized copy; the SKU and the quantity
     * are taken as given.
     */
    suspend fun createInwardEntry(entry: InwardStockEntry): Result<String> {
        return mapSecurityException(
            runCatching {
                // Sanitize user inputs before storing
                val sanitizedEntry = entry.copy(
                    productName = InputSanitizer.sanitize(entry.productName),
                    supplierName = InputSanitizer.sanitize(entry.supplierName),
                    invoiceNo = InputSanitizer.sanitize(entry.invoiceNo),
                    supplierReference = InputSanitizer.sanitize(entry.supplierReference),
                    quality = InputSanitizer.sanitize(entry.quality),
                    materialCondition = InputSanitizer.sanitize(entry.materialCondition)
                )
                
                // Validate sanitized data
                if (sanitizedEntry.productName.isBlank()) throw IllegalArgumentException("Product name cannot be blank")
                // Counted after sanitizing, so the limit applies to the text that is stored rather
                // than the text that was typed.
                if (sanitizedEntry.productName.length > 100) throw IllegalArgumentException("Product name must be 100 characters or less")
                if (sanitizedEntry.sku.isBlank()) throw IllegalArgumentException("SKU cannot be blank")
                if (!sanitizedEntry.sku.matches(SKU_REGEX)) throw IllegalArgumentException("SKU contains invalid characters")
                // Runs after the regex, so "AB" passes the character check but fails here, as does
                // any 51-character SKU.
                if (sanitizedEntry.sku.length !in 3..50) throw IllegalArgumentException("SKU must be between 3 and 50 characters")
                // Zero is accepted; only negative quantities are rejected.
                if (sanitizedEntry.quantityInward < 0) throw IllegalArgumentException("Quantity inward cannot be negative")
                
                // getOrThrow rethrows the source's failure, so runCatching captures it and
                // mapSecurityException can inspect it. The stats cache is cleared only when the
                // mapped result is a success.
                firestoreSource.createInwardEntry(sanitizedEntry).getOrThrow()
            }
        ).also { result ->
            if (result.isSuccess) invalidateStatsCache()
        }
    }
    /**
     * Validates the entry as received, without sanitizing it and without the name or SKU length
     * limits that createInwardEntry applies. The user and photo arguments are forwarded unchecked.
     */
    suspend fun approveInwardEntry(
        entry: InwardStockEntry,
        userId: String,
        userName: String,
        photoUrls: List<String>,
        originalPhotoUrls: List<String>
    ) = mapSecurityException(
        runCatching {
            if (entry.productName.isBlank()) throw IllegalArgumentException("Product name cannot be blank")
            if (entry.sku.isBlank()) throw IllegalArgumentException("SKU cannot be blank")
            if (!entry.sku.matches(SKU_REGEX)) throw IllegalArgumentException("Invalid SKU format")
            if (entry.quantityInward < 0) throw IllegalArgumentException("Quantity inward cannot be negative")
            
            firestoreSource.approveInwardEntry(entry, userId, userName, photoUrls, originalPhotoUrls).getOrThrow()
        }
    ).also { result ->
        if (result.isSuccess) invalidateStatsCache()
    }

    suspend fun rejectInwardEntry(
        entry: InwardStockEntry,
        userId: String,
        userName: String,
        rejectionReason: String,
        photoUrls: List<String>,
        originalPhotoUrls: List<String>
    ) = mapSecurityException(
        runCatching {
            // Sanitized before the checks, so both the 1-to-500 character rule and the stored
            // reason use the cleaned text.
            val sanitizedReason = InputSanitizer.sanitize(rejectionReason)
            
            if (entry.productName.isBlank()) throw IllegalArgumentException("Product name cannot be blank")
            if (entry.sku.isBlank()) throw IllegalArgumentException("SKU cannot be blank")
            if (!entry.sku.matches(SKU_REGEX)) throw IllegalArgumentException("Invalid SKU format")
            if (sanitizedReason.isBlank()) throw IllegalArgumentException("Rejection reason cannot be blank")
            if (sanitizedReason.length > 500) throw IllegalArgumentException("Rejection reason must be 500 characters or less")
            
            firestoreSource.rejectInwardEntry(entry, userId, userName, sanitizedReason, photoUrls, originalPhotoUrls).getOrThrow()
        }
    ).also { result ->
        if (result.isSuccess) invalidateStatsCache()
    }

    // ──────────────────────────────────────────────
    // Inventory (Firestore)
    // ──────────────────────────────────────────────

    fun observeInventory(): Flow<List<InventoryItem>> = firestoreSource.observeInventory()
    suspend fun getInventoryItem(id: String) = firestoreSource.getInventoryItem(id)
    /**
     * Only productName, supplier and description are sanitized. A stock quantity of 0 and a
     * threshold of 0 are both accepted, and the sanitized copy is what gets written.
     */
    suspend fun updateInventoryItem(item: InventoryItem) = mapSecurityException(
        runCatching {
            val sanitizedItem = item.copy(
                productName = InputSanitizer.sanitize(item.productName),
                supplier = InputSanitizer.sanitize(item.supplier),
                description = InputSanitizer.sanitize(item.description)
            )
            
            if (sanitizedItem.productName.isBlank()) throw IllegalArgumentException("Product name cannot be blank")
            if (sanitizedItem.sku.isBlank()) throw IllegalArgumentException("SKU cannot be blank")
            if (!sanitizedItem.sku.matches(SKU_REGEX)) throw IllegalArgumentException("Invalid SKU format")
            if (sanitizedItem.stockQuantity < 0) throw IllegalArgumentException("Stock quantity cannot be negative")
            if (sanitizedItem.lowStockThreshold < 0) throw IllegalArgumentException("Low stock threshold cannot be negative")
            
            firestoreSource.updateInventoryItem(sanitizedItem).getOrThrow()
        }
    ).also { result ->
        if (result.isSuccess) invalidateStatsCache()
    }

    // ──────────────────────────────────────────────
    // Outward Stock (Firestore)
    // ──────────────────────────────────────────────

    fun observeOutwardSales(): Flow<List<OutwardStockSale>> = firestoreSource.observeOutwardSales()
    /**
     * The optional text fields are sanitized, nullable ones only when non-null, while productName
     * and sku are validated and forwarded exactly as passed. A quantitySold of 0 passes.
     * currentStock is only checked for sign here and is forwarded along with the quantity.
     */
    suspend fun recordSale(
        inventoryItemId: String,
        productName: String,
        sku: String,
        quantitySold: Int,
        billDate: String = "",
        productRefNo: String = "",
        materialCondition: String = "",
        buyerName: String?,
        notes: String?,
        currentStock: Int,
        userId: String,
        userName: String
    ) = mapSecurityException(
        runCatching {
            val sanitizedBillDate = InputSanitizer.sanitize(billDate)
            val sanitizedProductRefNo = InputSanitizer.sanitize(productRefNo)
            val sanitizedMaterialCondition = InputSanitizer.sanitize(materialCondition)
            val sanitizedBuyerName = buyerName?.let { InputSanitizer.sanitize(it) }
            val sanitizedNotes = notes?.let { InputSanitizer.sanitize(it) }
            
            if (inventoryItemId.isBlank()) throw IllegalArgumentException("Inventory item ID cannot be blank")
            if (productName.isBlank()) throw IllegalArgumentException("Product name cannot be blank")
            if (sku.isBlank()) throw IllegalArgumentException("SKU cannot be blank")
            if (!sku.matches(SKU_REGEX)) throw IllegalArgumentException("Invalid SKU format")
            if (quantitySold < 0) throw IllegalArgumentException("Quantity sold cannot be negative")
            if (currentStock < 0) throw IllegalArgumentException("Current stock cannot be negative")
            
            firestoreSource.recordSale(
                inventoryItemId, productName, sku, quantitySold,
                sanitizedBillDate, sanitizedProductRefNo, sanitizedMaterialCondition,
                sanitizedBuyerName, sanitizedNotes, currentStock, userId, userName
            ).getOrThrow()
        }
    ).also { result ->
        if (result.isSuccess) invalidateStatsCache()
    }

    // ──────────────────────────────────────────────
    // Faulty Products (Firestore)
    // ──────────────────────────────────────────────

    fun observeFaultyProducts(): Flow<List<FaultyProduct>> = firestoreSource.observeFaultyProducts()
    suspend fun getFaultyProduct(id: String) = firestoreSource.getFaultyProduct(id)
    /**
     * requiredAction is sanitized but has no length limit, and decisionComments is held to 500
     * characters only when present. userId and userName are forwarded unchecked.
     */
    suspend fun updateFaultyProductStatus(
        faultyId: String,
        status: String,
        requiredAction: String?,
        decisionComments: String?,
        userId: String,
        userName: String
    ) = mapSecurityException(
        runCatching {
            val sanitizedActionType = requiredAction?.let { InputSanitizer.sanitize(it) }
            val sanitizedNotes = decisionComments?.let { InputSanitizer.sanitize(it) }
            
            if (faultyId.isBlank()) throw IllegalArgumentException("Faulty product ID cannot be blank")
            // status must equal a StockStatus constant name exactly, so a differently cased
            // spelling is rejected.
            val validStatuses = StockStatus.entries.map { it.name }
            if (status !in validStatuses) throw IllegalArgumentException("Invalid status value: $status")
            if (sanitizedNotes != null && sanitizedNotes.length > 500) {
                throw IllegalArgumentException("Comments must be 500 characters or less")
            }
            
            firestoreSource.updateFaultyProductStatus(faultyId, status, sanitizedActionType, sanitizedNotes, userId, userName).getOrThrow()
        }
    ).also { result ->
        if (result.isSuccess) invalidateStatsCache()
    }

    /**
     * Notes must be non-blank and at most 500 characters after sanitizing; the item, photo lists
     * and checkDate are forwarded unchanged.
     */
    suspend fun reportIssueFromInventory(
        inventoryItem: InventoryItem,
        inspectionNotes: String,
        userId: String,
        userName: String,
        photoUrls: List<String>,
        originalPhotoUrls: List<String>,
        checkDate: Date
    ) = mapSecurityException(
        runCatching {
            val sanitizedNotes = InputSanitizer.sanitize(inspectionNotes)
            
            if (sanitizedNotes.isBlank()) throw IllegalArgumentException("Inspection notes cannot be blank")
            if (sanitizedNotes.length > 500) throw IllegalArgumentException("Inspection notes must be 500 characters or less")
            
            firestoreSource.reportIssueFromInventory(inventoryItem, sanitizedNotes, userId, userName, photoUrls, originalPhotoUrls, checkDate).getOrThrow()
        }
    ).also { result ->
        if (result.isSuccess) invalidateStatsCache()
    }

    /**
     * Same rules as reportIssueFromInventory with different messages; a successful pass log also
     * clears the dashboard cache.
     */
    suspend fun logTestPass(
        inventoryItem: InventoryItem,
        notes: String,
        userId: String,
        userName: String,
        photoUrls: List<String>,
        originalPhotoUrls: List<String>,
        checkDate: Date
    ) = mapSecurityException(
        runCatching {
            val sanitizedNotes = InputSanitizer.sanitize(notes)
            
            if (sanitizedNotes.isBlank()) throw IllegalArgumentException("Test notes cannot be blank")
            if (sanitizedNotes.length > 500) throw IllegalArgumentException("Test notes must be 500 characters or less")
            
            firestoreSource.logTestPass(inventoryItem, sanitizedNotes, userId, userName, photoUrls, originalPhotoUrls, checkDate).getOrThrow()
        }
    ).also { result ->
        if (result.isSuccess) invalidateStatsCache()
    }

    // ──────────────────────────────────────────────
    // Activity Log (Firestore)
    // ──────────────────────────────────────────────

    fun observeActivityLog(limit: Long = 50): Flow<List<ActivityLog>> =
        firestoreSource.observeActivityLog(limit)

    /**
     * Defaults to 20 entries with no cursor; lastDocId is passed through unchanged for the source
     * to page from.
     */
    suspend fun getActivityLogPage(limit: Long = 20, lastDocId: String? = null) =
        firestoreSource.getActivityLogPage(limit, lastDocId)

    // ──────────────────────────────────────────────
    // Dashboard Stats (cached for 30 seconds)
    // ──────────────────────────────────────────────

    suspend fun getDashboardStats(): Result<DashboardStats> {
        // Read once before waiting for the lock, so freshness is measured from the start of this
        // call.
        val now = System.currentTimeMillis()
        // withLock is inline, so the return inside it leaves getDashboardStats with the cached
        // value and still releases the lock. On a miss, the block yields the current generation
        // for the comparison after the fetch.
        val generation = statsMutex.withLock {
            val currentCache = cachedStats
            if (currentCache != null && (now - lastStatsFetchTime) < statsCacheTtlMs) {
                return Result.success(currentCache)
            }
            statsGeneration
        }

        // The fetch runs outside the lock, so concurrent misses can each fetch; the last one to
        // finish with a matching generation is what stays cached.
        val fetched = firestoreSource.getDashboardStats()
        // map only transforms a success. A failed fetch is returned as is, without the
        // permission-denied mapping the write methods apply.
        return fetched.map { qr ->
            val stats = DashboardStats(
                totalStock = qr.totalStock,
                soldToday = qr.soldToday,
                pendingInspections = qr.pendingInspections,
                faultyItems = qr.faultyItems
            )
            // The timestamp is taken after the fetch returns, so the 30 s window starts when the
            // data arrived, not when the request began. A failed fetch leaves the old cache
            // untouched, and so does a fetch that a write invalidated while it ran.
            statsMutex.withLock {
                // For example, the snapshot is 7 and a sale recorded during the fetch raises the
                // counter to 8: this caller still gets its stats, but the cache stays empty.
                if (generation == statsGeneration) {
                    cachedStats = stats
                    lastStatsFetchTime = System.currentTimeMillis()
                }
            }
            stats
        }
    }
    
    suspend fun getInventoryBySku(sku: String) = firestoreSource.getInventoryBySku(sku)

    /**
     * A failed or empty SKU lookup yields success(null) rather than an error; the non-local
     * returns leave runCatching directly.
     */
    suspend fun getLatestTestReport(sku: String): Result<TestReportState?> {
        return runCatching {
            val inventoryItem = firestoreSource.getInventoryBySku(sku).getOrNull()
                ?: return Result.success(null)

            // A failed log query is treated as no logs, which leads to the "NONE" report below
            // rather than an error.
            val logs = firestoreSource.getActivityLogsBySku(sku).getOrNull() ?: emptyList()
            // Takes the first "Maintenance" entry in the order the source returns them; nothing is
            // sorted here.
            val latestLog = logs.find { it.action == "Maintenance" }

            // A PASS or FAILED result needs both a maintenance log and a recorded check date; if
            // either is missing, the result is "NONE" with a null date and no inspector.
            if (latestLog == null || inventoryItem.lastCheckDate == null) {
                return Result.success(
                    TestReportState(
                        productName = inventoryItem.productName,
                        sku = inventoryItem.sku,
                        referenceNo = inventoryItem.referenceNo,
                        result = "NONE",
                        checkDate = null,
                        inspectorName = "",
                        notes = "No test has been recorded for this item yet.",
                        productPhotoUrls = inventoryItem.photoUrls,
                        inspectionPhotoUrls = inventoryItem.originalPhotoUrls
                    )
                )
            }

            // "PASS" in any case, anywhere in the description, counts as a pass; every other
            // description is treated as a failure.
            val isPass = latestLog.description.contains("PASS", ignoreCase = true)
            val inspectorName = latestLog.actorName
            var notes = ""

            if (isPass) {
                val notesSplit = "Notes: "
                // Notes are the text after the first "Notes: ", so "Result: PASS. Notes: seal ok"
                // gives "seal ok". Without that marker the notes stay empty.
                val index = latestLog.description.indexOf(notesSplit)
                if (index != -1) {
                    notes = latestLog.description.substring(index + notesSplit.length)
                }
            } else {
                // On a failure, the notes come from the latest faulty record for the SKU; a failed
                // lookup or null notes leave them empty.
                val faulty = firestoreSource.getLatestFaultyProductBySku(sku).getOrNull()
                if (faulty != null) {
                    notes = faulty.inspectionNotes ?: ""
                }
            }

            // checkDate comes from the inventory item, while the inspector name comes from the log
            // entry's actorName.
            TestReportState(
                productName = inventoryItem.productName,
                sku = inventoryItem.sku,
                referenceNo = inventoryItem.referenceNo,
                result = if (isPass) "PASS" else "FAILED",
                checkDate = inventoryItem.lastCheckDate,
                inspectorName = inspectorName,
                notes = notes,
                productPhotoUrls = inventoryItem.photoUrls,
                inspectionPhotoUrls = inventoryItem.originalPhotoUrls
            )
        }
    }
}
