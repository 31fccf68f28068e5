package com.priterex.stockflow.data.remote

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.priterex.stockflow.data.model.InwardStockEntry
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.tasks.await

@Singleton
class FirestoreSource @Inject constructor(
    private val db: FirebaseFirestore,
    private val groupsCollection: CollectionReference,
    private val inwardEntriesCollection: CollectionReference,
    private val inventoryCollection: CollectionReference,
    private val activityLogCollection: CollectionReference
) {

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


        // Firestore requires every read in a transaction to come before any write, and may rerun
        // this block on contention, so it only reads and stages writes.
        db.runTransaction { transaction ->

            // ④ Read existing item stock qty INSIDE transaction before any writes
            val existingCurrentQty: Long = if (existingItemSnap != null) {
                // The stock is re-read here, not taken from the query snapshot, so an increment
                // committed by another approval since the query is not lost.
                transaction.get(inventoryCollection.document(existingItemSnap.id))
                    .getLong("stockQuantity") ?: 0L
            } else 0L

            // ② Read group counter inside transaction
            val groupRef = groupsCollection.document(entry.groupId)
            val groupSnap = transaction.get(groupRef)
            // A group with no counter yet starts at 0, so its first approval gets index 1.
            val lastIndex = groupSnap.getLong("lastIndex") ?: 0L
            val nextIndex = lastIndex + 1
            // Only spaces are removed from the group name. For "Raw Food" with lastIndex 6 this
            // gives "RFRawFood-007"; padding never truncates, so index 1000 gives "-1000".
            val inwardNumber = "RF${entry.groupName.replace(" ", "")}-${nextIndex
                .toString()
                .padStart(3, '0')}"

            // ③ Update inward entry
            val entryRef = inwardEntriesCollection.document(entry.id)
            val entryUpdates = mapOf(
                "status"             to "APPROVED",
                "inwardNumber"       to inwardNumber,
                "decidedAt"          to Date(),
                "inspectedBy"        to userName,
                "photoUrls"          to photoUrls,
                "originalPhotoUrls"  to originalPhotoUrls
            )
            // update fails if the entry document does not exist, which aborts the whole
            // transaction and surfaces as a failed Result.
            transaction.update(entryRef, entryUpdates)

            // ④ Increment group counter
            transaction.update(groupRef, "lastIndex", nextIndex)

            // ⑤ Add or increment inventory stock
            if (existingItemSnap != null) {
                // The status is set to IN_STOCK whatever it was before, since the quantity has
                // just grown.
                transaction.update(
                    inventoryCollection.document(existingItemSnap.id),
                    mapOf(
                        "stockQuantity" to existingCurrentQty + entry.quantityInward,
                        "status"        to "IN_STOCK"
                    )
                )
            } else {
                // The ID is generated on the client, so it can be stored inside the new document
                // in the same write.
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
            // The log shares the transaction, so it exists only if the approval commits.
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

    suspend fun rejectInwardEntry(
        entry: InwardStockEntry,
        userId: String?,
        userName: String?,
        rejectionReason: String?,
        photoUrls: List<String>?,
        originalPhotoUrls: List<String>?
    ): Result<Unit> = runCatching {
        // Any exception, including a failed commit, is returned as a failed Result rather than
        // thrown.
        db.runTransaction { transaction ->
            rejectInwardEntryTransaction(
                entry, rejectionReason, userName, photoUrls, originalPhotoUrls, userId, transaction)
        }.await()
    }

}
