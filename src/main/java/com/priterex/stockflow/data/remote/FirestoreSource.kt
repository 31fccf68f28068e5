/*
 * Reads and writes the stock-tracking data in Firestore: users, product groups, inward stock
 * entries, inventory items, outward sales, faulty products and the activity log. Each observe
 * method wraps a snapshot listener in a callbackFlow, which emits mapped lists, closes with the
 * listener's error and removes the listener when collection stops. One-shot reads and writes await
 * the Firestore Task and wrap the outcome in a Result. Changes that touch several documents run in
 * one Firestore transaction that does every read before any write, and each of these appends an
 * activity log document in the same commit. Group documents carry a lastIndex counter that
 * getNextReferenceNo, approveInwardEntry and rejectInwardEntry all advance, and sales and issue
 * reports recompute an item's status from its lowStockThreshold, which defaults to 20.
 */
package com.priterex.stockflow.data.remote

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.firestore.PersistentCacheSettings
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.Transaction
import com.priterex.stockflow.data.model.ActivityLog
import com.priterex.stockflow.data.model.FaultyProduct
import com.priterex.stockflow.data.model.InventoryItem
import com.priterex.stockflow.data.model.InwardStockEntry
import com.priterex.stockflow.data.model.OutwardStockSale
import com.priterex.stockflow.data.model.ProductGroup
import com.priterex.stockflow.data.model.StockFlowUser
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/**
 * Firestore-backed data source.
 */
@Singleton
class FirestoreSource @Inject constructor() {

    /**
     * This is the default app's instance. Property initializers and init blocks run in declaration
     * order, so the settings below are applied before the collection references further down are
     * built.
     */
    private val db: FirebaseFirestore = FirebaseFirestore.getInstance()

    /**
     * Firestore rejects settings changes once the instance has started, which is why this block
     * runs at construction.
     */
    init {
        try {
            // The persistent disk cache is capped at 20 * 1024 * 1024 = 20,971,520 bytes.
            val settings = FirebaseFirestoreSettings.Builder()
                .setLocalCacheSettings(
                    PersistentCacheSettings.newBuilder()
                        .setSizeBytes(20 * 1024 * 1024L) // 20MB disk cache
                        .build()
                )
                .build()
            // Replaces the instance's whole settings object, so any option not set on this builder
            // keeps the builder's default.
            db.firestoreSettings = settings
        } catch (e: Exception) {
            // A failure here is only printed, and the instance carries on with its default
            // settings.
            e.printStackTrace()
        }
    }

    /**
     * These are the top-level collection references shared by every method below. They are
     * internal so other code in the module can query the same collections.
     */
    internal val usersCollection = db.collection("users")
    internal val groupsCollection = db.collection("groups")
    internal val inwardEntriesCollection = db.collection("inwardStockEntries")
    internal val inventoryCollection = db.collection("inventoryItems")
    internal val outwardSalesCollection = db.collection("outwardStockSales")
    internal val faultyProductsCollection = db.collection("faultyProducts")
    internal val activityLogCollection = db.collection("activityLog")

    // ── Users ──────────────────────────────────────────────────────────────────

    suspend fun getUser(userId: String): Result<StockFlowUser?> = runCatching {
        // Returns a success holding null when no user document exists. Errors from the get are
        // turned into a failure.
        usersCollection.document(userId).get().await().toObject(StockFlowUser::class.java)
    }

    suspend fun createUser(user: StockFlowUser): Result<Unit> = runCatching {
        // A plain set with no merge replaces the whole document stored at user.id.
        usersCollection.document(user.id).set(user).await()
    }

    // ── Groups ─────────────────────────────────────────────────────────────────

    fun observeGroups(): Flow<List<ProductGroup>> = callbackFlow {
        // Groups stream ordered by name. An error closes the flow with that exception, so the
        // collector receives it.
        val listener = groupsCollection
            .orderBy("name")
            .addSnapshotListener { snapshot, error ->
                if (error != null) { close(error); return@addSnapshotListener }
                if (snapshot != null) {
                    // The result of trySend is ignored, so an emission that cannot be buffered is
                    // not retried.
                    trySend(snapshot.toObjects(ProductGroup::class.java))
                }
            }
        // Suspends until the collector cancels and then detaches the listener, so no snapshot
        // callbacks outlive the flow.
        awaitClose { listener.remove() }
    }

    suspend fun getGroups(): Result<List<ProductGroup>> = runCatching {
        // Unlike observeGroups, no ordering is requested here.
        groupsCollection.get().await().toObjects(ProductGroup::class.java)
    }

    suspend fun createGroup(groupName: String): Result<String> = runCatching {
        // document() generates a random ID on the client without a network call. Writing to that
        // same ID keeps the stored ProductGroup's id equal to its document ID.
        val id = groupsCollection.document().id
        groupsCollection.document(id).set(
            ProductGroup(id, groupName, 0)
        ).await()
        // The new ID is returned only after the set has completed.
        id
    }


    // ═══════════════════════════════════════════════════════════════
    // REFERENCE NUMBER GENERATION
    // RFProduct-001, RFProduct-002, ... per group
    // ═══════════════════════════════════════════════════════════════

    /**
     * Get the next reference number for a group and increment the counter.
     * Uses a Firestore transaction to ensure no duplicates.
     *
     * @param groupName The product group name
     * @return The generated reference number, e.g. "RFProduct-003"
     */
    suspend fun getNextReferenceNo(groupName: String): String {
        // Every exception, including a transaction failure, collapses into the fixed "RF-001"
        // result rather than a failure value.
        return try {
            // The group is looked up by its display name, and only the first match is used.
            val groupDoc = groupsCollection
                .whereEqualTo("name", groupName)
                .limit(1)
                .get()
                .await()

            // No counter is touched on this path.
            if (groupDoc.isEmpty) {
                // Fallback: generate a basic reference if group not found
                return "RF-001"
            }

            val doc = groupDoc.documents[0]
            // The transaction reads lastIndex, treating a missing field as 0, writes the value
            // plus one and returns it. Firestore reruns the lambda if the document changes
            // concurrently, so two callers cannot receive the same index.
            val newIndex = db.runTransaction { transaction ->
                val snapshot = transaction.get(doc.reference)
                val currentIndex = snapshot.getLong("lastIndex") ?: 0L
                // Example: group "Product" with lastIndex 2 yields 3, formatted as
                // "RFProduct-003". "Spare Parts" at 1234 yields "RFSpareParts-1234", because
                // padStart only pads up to three digits.
                val nextIndex = currentIndex + 1
                transaction.update(doc.reference, "lastIndex", nextIndex)
                nextIndex
            }.await()

            // Format: RFProduct-001
            val sanitizedGroup = groupName.replace(" ", "")
            "RF${sanitizedGroup}-${newIndex.toString().padStart(3, '0')}"
        } catch (e: Exception) {
            "RF-001"
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // INWARD STOCK ENTRIES
    // ═══════════════════════════════════════════════════════════════

    /**
     * Real-time stream of all inward stock entries.
     */
    fun observeInwardEntries(): Flow<List<InwardStockEntry>> = callbackFlow {
        // Inward entries stream newest first. Documents that lack a createdAt field are left out
        // by Firestore's orderBy.
        val listener = inwardEntriesCollection
            .orderBy("createdAt", Query.Direction.DESCENDING)
            .addSnapshotListener { snapshot, error ->
                if (error != null) { close(error); return@addSnapshotListener }
                if (snapshot != null) {
                    val entries = snapshot.toObjects(InwardStockEntry::class.java)
                    trySend(entries)
                }
            }
        awaitClose { listener.remove() }
    }

    /**
     * Get a single inward entry by ID.
     */
    suspend fun getInwardEntry(id: String): Result<InwardStockEntry?> {
        return try {
            // Reads the entry directly by its document ID.
            val doc = inwardEntriesCollection.document(id).get().await()
            // Succeeds with null when the document does not exist.
            Result.success(doc.toObject(InwardStockEntry::class.java))
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * Create a new inward stock entry.
     * The entry's reference number should already be generated.
     */
    suspend fun createInwardEntry(entry: InwardStockEntry, entryId: String? = null): Result<String> {
        return try {
            // A caller-supplied ID targets that exact document, and set overwrites any existing
            // one there. Otherwise a fresh ID is generated.
            val docRef = if (entryId != null) {
                inwardEntriesCollection.document(entryId)
            } else {
                inwardEntriesCollection.document()
            }
            // The copy stamps the document ID and the device's current time, replacing whatever id
            // and createdAt the passed entry carried.
            docRef.set(entry.copy(id = docRef.id, createdAt = Date())).await()
            // Callers receive the ID that was actually written, whether it was supplied or
            // generated.
            Result.success(docRef.id)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }


    /**
     * Approve an inward entry.
     * Strategy: look up existing inventory item by SKU (simple query, outside the transaction).
     * Then run a single transaction with only reads-then-writes (never a read after a write).
     * Finally write the ActivityLog entry in the same transaction.
     */
    suspend fun approveInwardEntry(
        entry: InwardStockEntry,
        userId: String?,
        userName: String?,
        photoUrls: List<String>?,
        originalPhotoUrls: List<String>?
    ): Result<Unit> = runCatching {

        // ① Find existing inventory item for this SKU — query outside transaction
        val existingItemSnap = inventoryCollection
            .whereEqualTo("sku", entry.sku)
            .get().await().documents.firstOrNull()


        // Everything inside runs as one atomic commit. If any update targets a missing document,
        // or the lambda throws, none of these writes happen and runCatching returns the failure.
        db.runTransaction { transaction ->

            // ④ Read existing item stock qty INSIDE transaction before any writes
            val existingCurrentQty: Long = if (existingItemSnap != null) {
                // The item is re-read inside the transaction so the increment starts from its
                // committed quantity. It is read here because Firestore forbids reads after writes
                // in a transaction.
                transaction.get(inventoryCollection.document(existingItemSnap.id))
                    .getLong("stockQuantity") ?: 0L
            } else 0L

            // ② Read group counter inside transaction
            val groupRef = groupsCollection.document(entry.groupId)
            // The group document is read by entry.groupId, not by name as in getNextReferenceNo,
            // but the same lastIndex counter is advanced.
            val groupSnap = transaction.get(groupRef)
            // A missing counter counts as 0, so the first approval in a group gets index 1.
            val lastIndex = groupSnap.getLong("lastIndex") ?: 0L
            val nextIndex = lastIndex + 1
            // Same format as getNextReferenceNo, for example group "RF Kits" at lastIndex 4 gives
            // "RFRFKits-005".
            val inwardNumber = "RF${entry.groupName.replace(" ", "")}-${nextIndex
                .toString()
                .padStart(3, '0')}"

            // ③ Update inward entry
            val entryRef = inwardEntriesCollection.document(entry.id)
            // Passing null for userName or the photo lists stores explicit null fields on the
            // entry.
            val entryUpdates = mapOf(
                "status"             to "APPROVED",
                "inwardNumber"       to inwardNumber,
                "decidedAt"          to Date(),
                "inspectedBy"        to userName,
                "photoUrls"          to photoUrls,
                "originalPhotoUrls"  to originalPhotoUrls
            )
            // update requires the entry document to exist. If it does not, the whole transaction
            // fails.
            transaction.update(entryRef, entryUpdates)

            // ④ Increment group counter
            transaction.update(groupRef, "lastIndex", nextIndex)

            // ⑤ Add or increment inventory stock
            if (existingItemSnap != null) {
                // Adds the inward quantity to the quantity read above, for example 15 + 10 = 25.
                // Status becomes IN_STOCK here.
                transaction.update(
                    inventoryCollection.document(existingItemSnap.id),
                    mapOf(
                        "stockQuantity" to existingCurrentQty + entry.quantityInward,
                        "status"        to "IN_STOCK"
                    )
                )
            } else {
                // No item with this SKU was found, so a new item is created. It takes the inward
                // number as its referenceNo, a unitPrice of 0.0, a threshold of 20 and a back-link
                // to the inward entry.
                val newItemRef = inventoryCollection.document()
                transaction.set(newItemRef, mapOf(
                    "id"                 to newItemRef.id,
                    "productName"        to entry.productName,
                    "sku"                to entry.sku,
                    "groupId"            to entry.groupId,
                    "groupName"          to entry.groupName,
                    "referenceNo"        to inwardNumber,
                    "unitPrice"          to 0.0,
                    "stockQuantity"      to entry.quantityInward,
                    "lowStockThreshold"  to 20L,
                    "supplier"           to entry.supplierName,
                    "description"        to "",
                    "photoUrls"          to photoUrls,
                    "originalPhotoUrls"  to originalPhotoUrls,
                    "dateAdded"          to Date(),
                    "sourceInwardEntryId" to entry.id,
                    "status"             to "IN_STOCK",
                    "dynamicFields"      to entry.dynamicFields  // coming from inward form
                ))
            }

            // ⑥ Write activity log (no subsequent reads — safe to write here)
            val logRef = activityLogCollection.document()
            // The log entry has action "Inward" and points to the inward entry through
            // relatedDocId.
            transaction.set(logRef, mapOf(
                "id"          to logRef.id,
                "actorName"   to userName,
                "actorUserId" to userId,
                "action"      to "Inward",
                "description" to "$userName approved inward entry for ${entry.productName} (${entry.sku})",
                "sku"         to entry.sku,
                "relatedDocId"   to entry.id,
                "createdAt"   to Date()
            ))

        }.await()
    }

    /**
     * Rejection runs in a single transaction whose body is rejectInwardEntryTransaction, so the
     * entry update, the counter bump, the faulty record and the log commit together.
     */
    suspend fun rejectInwardEntry(
        entry: InwardStockEntry,
        userId: String,
        userName: String,
        rejectionReason: String,
        photoUrls: List<String>,
        originalPhotoUrls: List<String>
    ): Result<Unit> = runCatching {
        // The counter read inside the helper comes before all of its writes, which is the order
        // Firestore transactions require.
        db.runTransaction { transaction ->
            transaction.rejectInwardEntryTransaction(
                entry, rejectionReason, userName, photoUrls, originalPhotoUrls, userId)
        }.await()
    }


    // ── Collection References ──────────────────────────────────────

    // ── Inward Operations ──────────────────────────────────────────

    // ── Stock Motion Operations ────────────────────────────────────


    // ── Activity Log ───────────────────────────────────────────────

    // ═══════════════════════════════════════════════════════════════
    // INVENTORY
    // ═══════════════════════════════════════════════════════════════

    // Negative stock quantities are reported as zero.
    fun observeInventory(): Flow<List<InventoryItem>> = callbackFlow {
        // Inventory stream ordered by productName.
        val listener = inventoryCollection
            .orderBy("productName")
            .addSnapshotListener { snapshot, error ->
                if (error != null) { close(error); return@addSnapshotListener }
                // Each item with a negative stockQuantity is emitted as a copy with 0, and other
                // items pass through unchanged.
                snapshot?.let { snap -> trySend(snap.toObjects(InventoryItem::class.java).map { item -> if (item.stockQuantity < 0) item.copy(stockQuantity = 0) else item }) }
            }
        awaitClose { listener.remove() }
    }

    suspend fun getInventoryItem(id: String): Result<InventoryItem?> = runCatching {
        // Returns null for a missing document. Otherwise a negative stock quantity is reported as
        // 0.
        inventoryCollection.document(id).get().await()
            .toObject(InventoryItem::class.java)
            ?.let { item -> if (item.stockQuantity < 0) item.copy(stockQuantity = 0) else item }
    }

    suspend fun getInventoryBySku(sku: String): Result<InventoryItem?> = runCatching {
        // When several items share a SKU, the first document returned is used.
        val snap = inventoryCollection.whereEqualTo("sku", sku).get().await()
        snap.documents.firstOrNull()?.toObject(InventoryItem::class.java)
            ?.let { item -> if (item.stockQuantity < 0) item.copy(stockQuantity = 0) else item }
    }

    suspend fun updateInventoryItem(item: InventoryItem): Result<Unit> = runCatching {
        // The merge writes the item's serialized fields and leaves other stored fields alone. An
        // item read through the clamping getters writes 0 back for a stored negative quantity.
        inventoryCollection.document(item.id).set(item, SetOptions.merge()).await()
    }

    // Assigns the next inward number of the group, marks the entry rejected,
    // records it as a faulty product and writes an activity log entry.
    private fun Transaction.rejectInwardEntryTransaction(
        entry: InwardStockEntry,
        rejectionReason: String,
        userName: String,
        photoUrls: List<String>,
        originalPhotoUrls: List<String>,
        userId: String
    ): Transaction {
        // This read must stay ahead of every update and set below, because Firestore allows no
        // reads after writes in a transaction.
        val counterRef = groupsCollection.document(entry.groupId)
        val counterDoc = get(counterRef)
        val lastIndex = counterDoc.getLong("lastIndex") ?: 0L
        val newIndex = lastIndex + 1
        // Produces the same "RF<group without spaces>-NNN" number that approval would have
        // assigned, so a rejected entry still consumes an index.
        val formattedNumber = "RF${entry.groupName.replace(" ", "")}-${newIndex.toString().padStart(3, '0')}"

        val entryRef = inwardEntriesCollection.document(entry.id)
        val entryUpdate = mapOf(
            "status" to "REJECTED",
            "inwardNumber" to formattedNumber,
            "rejectionReason" to rejectionReason,
            "decidedAt" to Date(),
            "inspectedBy" to userName,
            "photoUrls" to photoUrls,
            "originalPhotoUrls" to originalPhotoUrls
        )
        // Fails the transaction if the entry document does not exist.
        update(entryRef, entryUpdate)
        update(counterRef, "lastIndex", newIndex)

        // Rejection creates a faulty-product record with status AWAITING_REPAIR.
        // sourceInventoryItemId is null because the stock never entered inventory, and no
        // inventory document is touched.
        val faultyRef = faultyProductsCollection.document()
        val faultyProduct = mapOf(
            "id" to faultyRef.id,
            "productName" to entry.productName,
            "sku" to entry.sku,
            "serialNumber" to null,
            "sourceInwardEntryId" to entry.id,
            "sourceInventoryItemId" to null,
            "inspectionNotes" to rejectionReason,
            "flaggedDate" to Date(),
            "status" to "AWAITING_REPAIR",
            "requiredAction" to null,
            "decisionComments" to null,
            "updatedBy" to userId,
            "updatedAt" to Date(),
            "photoUrls" to photoUrls,
            "originalPhotoUrls" to originalPhotoUrls
        )
        set(faultyRef, faultyProduct)

        // The log entry's description appends the rejection reason.
        val activityRef = activityLogCollection.document()
        val activityLog = mapOf(
            "id" to activityRef.id,
            "actorName" to userName,
            "actorUserId" to userId,
            "action" to "Inward",
            "description" to "$userName rejected inward entry for ${entry.productName} (${entry.sku}): $rejectionReason",
            "sku" to entry.sku,
            "relatedDocId" to entry.id,
            "createdAt" to Date()
        )
        // Returning the Transaction from set lets this serve as the runTransaction lambda's value,
        // which the caller discards after await.
        return set(activityRef, activityLog)
    }


    fun observeOutwardSales(): Flow<List<OutwardStockSale>> = callbackFlow {
        // Sales stream newest first by createdAt.
        val listener = outwardSalesCollection
            .orderBy("createdAt", Query.Direction.DESCENDING)
            .addSnapshotListener { snapshot, error ->
                if (error != null) { close(error); return@addSnapshotListener }
                if (snapshot != null) {
                    trySend(snapshot.toObjects(OutwardStockSale::class.java))
                }
            }
        awaitClose { listener.remove() }
    }

    suspend fun recordSale(
        inventoryItemId: String,
        productName: String,
        sku: String,
        quantitySold: Int,
        billDate: String,
        productRefNo: String,
        materialCondition: String,
        buyerName: String?,
        notes: String?,
        currentStock: Int,
        userId: String,
        userName: String,
    ): Result<Unit> {
        return runCatching {
            // The stock check and the stock decrement happen in the same transaction, so
            // concurrent sales cannot both pass the check against the same quantity.
            db.runTransaction { transaction ->
                // Step 1: Verify current stock from Firestore (not trust the passed value)
                val docRef = inventoryCollection.document(inventoryItemId)
                val snapshot = transaction.get(docRef)
                // A missing stockQuantity counts as 0, so any positive sale against such an item
                // is rejected.
                val dbStock = snapshot.getLong("stockQuantity") ?: 0L

                // Throwing inside the transaction aborts it with no writes. runCatching returns
                // the failure, for example "Insufficient stock: 5 available, 7 requested".
                if (quantitySold > dbStock) {
                    throw IllegalStateException("Insufficient stock: $dbStock available, $quantitySold requested")
                }

                // Step 2: Update inventory stock
                val newStock = dbStock - quantitySold
                // Example: stock 30 with 15 sold leaves 15, below the default threshold of 20, so
                // LOW_STOCK. Selling all 30 leaves 0, so OUT_OF_STOCK. Selling 5 leaves 25, so
                // IN_STOCK.
                val newStatus = when {
                    newStock <= 0L -> "OUT_OF_STOCK"
                    newStock < (snapshot.getLong("lowStockThreshold") ?: 20L) -> "LOW_STOCK"
                    else -> "IN_STOCK"
                }
                // The two field updates to the same document commit together with the sale and log
                // writes.
                transaction.update(docRef, "stockQuantity", newStock)
                transaction.update(docRef, "status", newStatus)

                // Step 3: Create sale record
                val saleRef = outwardSalesCollection.document()
                // quantitySold is stored as a Long and billDate as the caller's string. The sale
                // starts in PENDING_VERIFICATION with no estimated delivery date.
                val sale = mapOf(
                    "id" to saleRef.id,
                    "inventoryItemId" to inventoryItemId,
                    "productName" to productName,
                    "sku" to sku,
                    "quantitySold" to quantitySold.toLong(),
                    "billDate" to billDate,
                    "productRefNo" to productRefNo,
                    "materialCondition" to materialCondition,
                    "buyerName" to buyerName,
                    "notes" to notes,
                    "estDeliveryDate" to null,
                    "saleStatus" to "PENDING_VERIFICATION",
                    "saleDate" to Date(),
                    "soldBy" to userId,
                    "createdAt" to Date(),
                )
                // The sale ID is generated on the client, so the log below can reference it inside
                // the same transaction.
                transaction.set(saleRef, sale)

                // Step 4: Log activity
                val logRef = activityLogCollection.document()
                // The log entry's relatedDocId points to the new sale, not to the inventory item.
                transaction.set(logRef, mapOf(
                    "id" to logRef.id,
                    "actorName" to userName,
                    "actorUserId" to userId,
                    "action" to "Outward",
                    "description" to "$userName recorded a sale for $productName ($sku) — $quantitySold units",
                    "sku" to sku,
                    "relatedDocId" to saleRef.id,
                    "createdAt" to Date(),
                ))
            }.await()
            // Gives runCatching a Unit result instead of the transaction's returned value, to
            // match Result<Unit>.
            Unit
        }
    }

    fun observeFaultyProducts(): Flow<List<FaultyProduct>> = callbackFlow {
        // Faulty products stream newest first by flaggedDate.
        val listener = faultyProductsCollection
            .orderBy("flaggedDate", Query.Direction.DESCENDING)
            .addSnapshotListener { snapshot, error ->
                if (error != null) { close(error); return@addSnapshotListener }
                if (snapshot != null) {
                    trySend(snapshot.toObjects(FaultyProduct::class.java))
                }
            }
        awaitClose { listener.remove() }
    }

    suspend fun getFaultyProduct(id: String): Result<FaultyProduct?> {
        return runCatching {
            // Reads one faulty record by its document ID.
            val doc = faultyProductsCollection.document(id).get().await()
            // Succeeds with null when the record does not exist.
            doc.toObject(FaultyProduct::class.java)
        }
    }


    // --- FAULTY PRODUCT OPERATIONS ---
    suspend fun updateFaultyProductStatus(
        faultyId: String, status: String, requiredAction: String?, decisionComments: String?,
        userId: String, userName: String
    ): Result<Unit> {
        return runCatching {
            // The record is read first only to get its name and SKU for the log text. The update
            // then fails the transaction if the record does not exist.
            db.runTransaction { transaction ->
                val ref = faultyProductsCollection.document(faultyId)
                val snapshot = transaction.get(ref)
                // These fallbacks are used only in the log entry, not written to the record.
                val productName = snapshot.getString("productName") ?: "Unknown"
                val sku = snapshot.getString("sku") ?: ""
                // Null requiredAction or decisionComments are written as explicit nulls, clearing
                // earlier values.
                val updates = mapOf(
                    "status" to status, "requiredAction" to requiredAction,
                    "decisionComments" to decisionComments, "updatedBy" to userId, "updatedAt" to Date()
                )
                transaction.update(ref, updates)
                val logRef = activityLogCollection.document()
                val logData = mapOf(
                    "id" to logRef.id, "actorName" to userName, "actorUserId" to userId,
                    "action" to "Maintenance",
                    "description" to "$userName updated faulty product $productName ($sku) — Status: $status",
                    "sku" to sku, "relatedDocId" to faultyId, "createdAt" to Date()
                )
                // The log entry is created in the same commit as the status change, with action
                // "Maintenance".
                transaction.set(logRef, logData)
            }.await()
        }
    }

    suspend fun reportIssueFromInventory(
        inventoryItem: InventoryItem, inspectionNotes: String, userId: String, userName: String,
        photoUrls: List<String>, originalPhotoUrls: List<String>, checkDate: Date
    ): Result<Unit> {
        return runCatching {
            // Reporting an issue takes one unit out of stock, records it as faulty and logs it,
            // all in one commit.
            db.runTransaction { transaction ->
                val inventoryRef = inventoryCollection.document(inventoryItem.id)
                val snapshot = transaction.get(inventoryRef)
                val currentQty = (snapshot.getLong("stockQuantity") ?: 0L)
                // Aborts with no writes when the stored quantity is 0 or less.
                if (currentQty <= 0) throw IllegalStateException("No stock available for ${inventoryItem.productName}")
                // Example: with threshold 20, 21 becomes 20, which is not below 20, so IN_STOCK.
                // 20 becomes 19, so LOW_STOCK. 1 becomes 0, so OUT_OF_STOCK.
                val newQty = currentQty - 1L
                val newStatus = when {
                    newQty <= 0L -> "OUT_OF_STOCK"
                    newQty < (snapshot.getLong("lowStockThreshold") ?: 20L) -> "LOW_STOCK"
                    else -> "IN_STOCK"
                }
                // The item's photo lists are replaced with the report's photos, and lastCheckDate
                // is set to the caller's checkDate.
                transaction.update(inventoryRef, mapOf(
                    "stockQuantity" to newQty, "status" to newStatus,
                    "photoUrls" to photoUrls, "originalPhotoUrls" to originalPhotoUrls, "lastCheckDate" to checkDate
                ))

                // The new faulty record links back both to the inventory item and to the inward
                // entry it came from.
                val faultyRef = faultyProductsCollection.document()
                val faultyData = mapOf(
                    "id" to faultyRef.id, "productName" to inventoryItem.productName, "sku" to inventoryItem.sku,
                    "serialNumber" to null, "sourceInwardEntryId" to inventoryItem.sourceInwardEntryId,
                    "sourceInventoryItemId" to inventoryItem.id, "inspectionNotes" to inspectionNotes,
                    "flaggedDate" to Date(), "status" to "AWAITING_REPAIR", "requiredAction" to null,
                    "decisionComments" to null, "updatedBy" to userId, "updatedAt" to Date(),
                    "photoUrls" to photoUrls, "originalPhotoUrls" to originalPhotoUrls
                )
                transaction.set(faultyRef, faultyData)

                // Here relatedDocId points to the new faulty record rather than to the inventory
                // item.
                val logRef = activityLogCollection.document()
                val logData = mapOf(
                    "id" to logRef.id, "actorName" to userName, "actorUserId" to userId,
                    "action" to "Maintenance",
                    "description" to "$userName reported an issue with ${inventoryItem.productName} (${inventoryItem.sku})",
                    "sku" to inventoryItem.sku, "relatedDocId" to faultyRef.id, "createdAt" to Date()
                )
                transaction.set(logRef, logData)
            }.await()
        }
    }

    suspend fun logTestPass(
        inventoryItem: InventoryItem, notes: String, userId: String, userName: String,
        photoUrls: List<String>, originalPhotoUrls: List<String>, checkDate: Date
    ): Result<Unit> {
        return runCatching {
            // The reference is built outside the transaction and passed into the body as itemRef.
            val inventoryRef = inventoryCollection.document(inventoryItem.id)
            // A test pass only touches the item's photos and check date and adds a log entry. The
            // stock quantity and status are not changed.
            db.runTransaction { transaction ->
                logTestPassTransaction(inventoryRef, photoUrls, originalPhotoUrls, checkDate, userName, userId, inventoryItem, notes, transaction)
            }.await()
        }
    }



    /**
     * Transaction body for a test pass: updates the item's photos and check date
     * and appends a Maintenance entry to the activity log.
     */
    private fun logTestPassTransaction(
        itemRef: DocumentReference,
        photoUrls: List<String>,
        originalPhotoUrls: List<String>,
        checkDate: Date,
        userName: String,
        userId: String,
        inventoryItem: InventoryItem,
        notes: String,
        transaction: Transaction
    ): Transaction {
        // Performs no reads, so the writes can start right away. update fails the transaction if
        // the item document is missing.
        transaction.update(itemRef, mapOf(
            "photoUrls" to photoUrls,
            "originalPhotoUrls" to originalPhotoUrls,
            "lastCheckDate" to checkDate
        ))

        // The log entry points to the inventory item and records the PASS result with the caller's
        // notes.
        val logRef = activityLogCollection.document()
        val logEntry = mapOf(
            "id" to logRef.id,
            "actorName" to userName,
            "actorUserId" to userId,
            "action" to "Maintenance",
            "description" to "$userName tested ${inventoryItem.productName} (${inventoryItem.sku}) - Status: PASS. Notes: $notes",
            "sku" to inventoryItem.sku,
            "relatedDocId" to inventoryItem.id,
            "createdAt" to Date()
        )
        // Returns the Transaction from set, to serve as the lambda's value in logTestPass.
        return transaction.set(logRef, logEntry)
    }

    /**
     * Streams the newest activity entries, capped at limit, ordered by createdAt descending.
     */
    fun observeActivityLog(limit: Long): Flow<List<ActivityLog>> = callbackFlow {
        val listener = activityLogCollection
            .orderBy("createdAt", Query.Direction.DESCENDING)
            .limit(limit)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    // Errors whose message contains PERMISSION_DENIED are matched by text. For
                    // them the flow is neither closed nor sent a list.
                    if (error.message?.contains("PERMISSION_DENIED") == true) {
                        return@addSnapshotListener
                    }
                    // Every other error closes the flow with the exception.
                    close(error)
                    return@addSnapshotListener
                }
                snapshot?.let { trySend(it.toObjects(ActivityLog::class.java)) }
            }
        awaitClose { listener.remove() }
    }

    suspend fun getActivityLogPage(
        limit: Long,
        lastDocId: String?
    ): Result<List<ActivityLog>> = runCatching {
        // These values track the attempts and the last caught exception.
        var lastError: Exception? = null
        var attempt = 0
        val maxRetries = 2
        // Only PERMISSION_DENIED failures are retried, with a growing delay; others fail at once.
        while (attempt <= maxRetries) {
            try {
                // With a cursor ID, the page starts right after that document's position in the
                // createdAt ordering. Without one, it starts at the newest entry.
                val query = if (lastDocId != null) {
                    // The cursor document is fetched again on every attempt.
                    val lastDoc = activityLogCollection.document(lastDocId).get().await()
                    activityLogCollection
                        .orderBy("createdAt", Query.Direction.DESCENDING)
                        .startAfter(lastDoc)
                        .limit(limit)
                } else {
                    activityLogCollection
                        .orderBy("createdAt", Query.Direction.DESCENDING)
                        .limit(limit)
                }
                // A successful fetch leaves both the loop and runCatching at once with the page.
                return@runCatching query.get().await().toObjects(ActivityLog::class.java)
            } catch (e: Exception) {
                lastError = e
                // Any error without PERMISSION_DENIED in its message propagates immediately and
                // becomes the Result failure.
                if (e.message?.contains("PERMISSION_DENIED") != true) {
                    throw e
                }
                // Attempts 0, 1 and 2 are followed by waits of 1, 2 and 3 seconds. That is three
                // tries and up to 6 seconds of waiting in total, with the last wait coming just
                // before the loop exits.
                attempt++
                delay(attempt * 1000L)
            }
        }
        // On this path lastError holds the third PERMISSION_DENIED exception.
        throw lastError ?: Exception("Failed to fetch activity logs after retries")
    }


    /**
     * The four fetches run concurrently inside coroutineScope. If one throws, the others are
     * cancelled and runCatching returns that failure.
     */
    suspend fun getDashboardStats(): Result<DashboardStatsQuery> = runCatching {
        coroutineScope {
            val inventoryDeferred = async { fetchInventory() }
            val startOfDayDeferred = async { fetchStartOfDaySales() }
            val pendingDeferred = async { fetchPendingInwardEntries() }
            val faultyDeferred = async { fetchFaultyProducts() }

            // awaitAll returns a List, and destructuring it relies on the List's component1 to
            // component4, in the same order as the deferreds.
            val (inventory, soldToday, pending, faulty) = awaitAll(
                inventoryDeferred,
                startOfDayDeferred,
                pendingDeferred,
                faultyDeferred
            )
            // Example: stored quantities 10, -3 and 5 give a totalStock of 15, because each
            // negative is clamped before summing. The Long sums are narrowed with toInt.
            DashboardStatsQuery(
                // Negative stock quantities count as zero.
                totalStock = inventory.documents.sumOf { it.getLong("stockQuantity")
                    ?.coerceAtLeast(0L) ?: 0L }.toInt(),
                soldToday = soldToday.documents.sumOf { it.getLong("quantitySold") ?: 0L }.toInt(),
                pendingInspections = pending.documents.size,
                faultyItems = faulty.documents.size
            )
        }
    }

    /**
     * An equality filter on sku combined with ordering by createdAt needs a composite Firestore
     * index. Without one, the query fails and the Result carries the error.
     */
    suspend fun getActivityLogsBySku(sku: String): Result<List<ActivityLog>> = runCatching {
        activityLogCollection
            .whereEqualTo("sku", sku)
            .orderBy("createdAt", Query.Direction.DESCENDING)
            .get()
            .await()
            .toObjects(ActivityLog::class.java)
    }

    /**
     * Returns the most recently flagged faulty record for the SKU, or null when there is none.
     * Like the query above, it depends on a composite index.
     */
    suspend fun getLatestFaultyProductBySku(sku: String): Result<FaultyProduct?> = runCatching {
        faultyProductsCollection
            .whereEqualTo("sku", sku)
            .orderBy("flaggedDate", Query.Direction.DESCENDING)
            .limit(1)
            .get()
            .await()
            .toObjects(FaultyProduct::class.java)
            .firstOrNull()
    }

    /**
     * Holds the four dashboard figures computed by getDashboardStats.
     */
    data class DashboardStatsQuery(
        val totalStock: Int,
        val soldToday: Int,
        val pendingInspections: Int,
        val faultyItems: Int
    )
}
