package com.priterex.stockflow.data.remote

import com.google.firebase.firestore.FirebaseFirestore
import com.priterex.stockflow.data.model.InventoryItem
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.tasks.await

@Singleton
class FirestoreSource @Inject constructor(
    private val db: FirebaseFirestore
) {
    private val inventoryCollection = db.collection("inventory")
    private val faultyProductsCollection = db.collection("faultyProducts")
    private val activityLogCollection = db.collection("activityLog")

    // --- FAULTY PRODUCT OPERATIONS ---
    suspend fun updateFaultyProductStatus(
        faultyId: String, status: String, requiredAction: String, decisionComments: String,
        userId: String, userName: String
    ): Result<Unit> {
        return runCatching {
            db.runTransaction { transaction ->
                val ref = faultyProductsCollection.document(faultyId)
                // Firestore transactions need every read before any write, so the snapshot is read
                // before the update and log writes below.
                val snapshot = transaction.get(ref)
                // These fallbacks only shape the log text. If the faulty document is missing, the
                // update below fails and the whole transaction, log included, is rolled back.
                val productName = snapshot.getString("productName") ?: "Unknown"
                val sku = snapshot.getString("sku") ?: ""
                val updates = mapOf(
                    "status" to status, "requiredAction" to requiredAction,
                    "decisionComments" to decisionComments, "updatedBy" to userId, "updatedAt" to Date()
                )
                transaction.update(ref, updates)
                // document() creates the ID on the client, so it can be stored inside the log
                // entry in the same atomic write.
                val logRef = activityLogCollection.document()
                val logData = mapOf(
                    "id" to logRef.id, "actorName" to userName, "actorUserId" to userId,
                    "action" to "Maintenance",
                    "description" to "$userName updated faulty product $productName ($sku) — Status: $status",
                    "sku" to sku, "relatedDocId" to faultyId, "createdAt" to Date()
                )
                transaction.set(logRef, logData)
            }.await()
        }
    }

    suspend fun reportIssueFromInventory(
        inventoryItem: InventoryItem, inspectionNotes: String, userId: String, userName: String,
        photoUrls: List<String>, originalPhotoUrls: List<String>, checkDate: Date
    ): Result<Unit> {
        return runCatching {
            db.runTransaction { transaction ->
                val inventoryRef = inventoryCollection.document(inventoryItem.id)
                val snapshot = transaction.get(inventoryRef)
                val currentQty = (snapshot.getLong("stockQuantity") ?: 0L)
                // Throwing here aborts the transaction with nothing written, and runCatching
                // returns it as a failed Result. A missing inventory document reads as 0 and fails
                // the same way.
                if (currentQty <= 0) throw IllegalStateException("No stock available for ${inventoryItem.productName}")
                val newQty = currentQty - 1L
                // With no stored threshold the default is 20. For example, 5 in stock drops to 4,
                // which is below 20, so the status is LOW_STOCK. With a threshold of 4, the same 4
                // gives IN_STOCK because the comparison is strict.
                val newStatus = when {
                    newQty <= 0L -> "OUT_OF_STOCK"
                    newQty < (snapshot.getLong("lowStockThreshold") ?: 20L) -> "LOW_STOCK"
                    else -> "IN_STOCK"
                }
                transaction.update(inventoryRef, mapOf(
                    "stockQuantity" to newQty, "status" to newStatus,
                    "photoUrls" to photoUrls, "originalPhotoUrls" to originalPhotoUrls, "lastCheckDate" to checkDate
                ))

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

                // relatedDocId points at the faulty record created above, not at the inventory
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
            val inventoryRef = inventoryCollection.document(inventoryItem.id)
            db.runTransaction { transaction ->
                logTestPassTransaction(inventoryRef, photoUrls, originalPhotoUrls, checkDate, this@FirestoreSource, userName, userId, inventoryItem, notes, transaction)
            }.await()
        }
    }

}
