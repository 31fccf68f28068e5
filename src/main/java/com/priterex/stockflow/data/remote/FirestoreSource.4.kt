package com.priterex.stockflow.data.remote

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.Transaction
import com.priterex.stockflow.data.model.InventoryItem
import com.priterex.stockflow.data.model.InwardStockEntry
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.callbackFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.tasks.await
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FirestoreSource @Inject constructor(
    private val firestore: FirebaseFirestore
) {

    // ── Collection References ──────────────────────────────────────
    private val groupsCollection = firestore.collection("groups")

    // ── Inward Operations ──────────────────────────────────────────
    private val inwardEntriesCollection = firestore.collection("inward_entries")

    // ── Stock Motion Operations ────────────────────────────────────
    private val inventoryCollection = firestore.collection("inventory_items")

    private val faultyProductsCollection = firestore.collection("faulty_products")

    // ── Activity Log ───────────────────────────────────────────────
    private val activityLogCollection = firestore.collection("activity_log")

    // ═══════════════════════════════════════════════════════════════
    // INVENTORY
    // ═══════════════════════════════════════════════════════════════

    // Negative stock quantities are reported as zero.
    fun observeInventory(): Flow<List<InventoryItem>> = callbackFlow {
        val listener = inventoryCollection
            .orderBy("productName")
            .addSnapshotListener { snapshot, error ->
                if (error != null) { close(error); return@addSnapshotListener }
                snapshot?.let { snap -> trySend(snap.toObjects(InventoryItem::class.java).map { item -> if (item.stockQuantity < 0) item.copy(stockQuantity = 0) else item }) }
            }
        // Removes the snapshot listener when the collector cancels or the flow closes on error.
        awaitClose { listener.remove() }
    }

    /**
     * A missing document yields a successful null; failures become Result.failure.
     */
    suspend fun getInventoryItem(id: String): Result<InventoryItem?> = runCatching {
        inventoryCollection.document(id).get().await()
            .toObject(InventoryItem::class.java)
            ?.let { item -> if (item.stockQuantity < 0) item.copy(stockQuantity = 0) else item }
    }

    /**
     * When several items share the SKU only the first returned document is used.
     */
    suspend fun getInventoryBySku(sku: String): Result<InventoryItem?> = runCatching {
        val snap = inventoryCollection.whereEqualTo("sku", sku).get().await()
        snap.documents.firstOrNull()?.toObject(InventoryItem::class.java)
            ?.let { item -> if (item.stockQuantity < 0) item.copy(stockQuantity = 0) else item }
    }

    suspend fun updateInventoryItem(item: InventoryItem): Result<Unit> = runCatching {
        // Merge keeps document fields that InventoryItem does not declare.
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
        val counterRef = groupsCollection.document(entry.groupId)
        // Firestore transactions need every read before any write, so the counter is read first; a
        // conflicting change to it makes the transaction retry, keeping numbers unique per group.
        val counterDoc = get(counterRef)
        // A group without lastIndex starts at 1. Example: group "Cold Store" with lastIndex 7
        // gives "RFColdStore-008"; past 999 the number just grows, as in "RFColdStore-1000".
        val lastIndex = counterDoc.getLong("lastIndex") ?: 0L
        val newIndex = lastIndex + 1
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
        // Also fails if the inward entry document is missing, rolling back every write here.
        update(entryRef, entryUpdate)
        // update fails on a missing document, so the whole rejection aborts if the group document
        // does not exist.
        update(counterRef, "lastIndex", newIndex)

        // The ID is generated on the client, so it can be stored inside the document in the same
        // write.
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
        // Returning the transaction lets the caller chain further writes.
        return set(activityRef, activityLog)
    }
}
