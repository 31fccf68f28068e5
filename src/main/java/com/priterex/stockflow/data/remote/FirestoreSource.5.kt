package com.priterex.stockflow.data.remote

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.priterex.stockflow.data.model.FaultyProduct
import com.priterex.stockflow.data.model.OutwardStockSale
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

@Singleton
class FirestoreSource @Inject constructor(
    private val db: FirebaseFirestore,
) {
    private val activityLogCollection = db.collection(Constants.ACTIVITY_LOG_COLLECTION)
    private val inventoryCollection = db.collection(Constants.INVENTORY_COLLECTION)
    private val outwardSalesCollection = db.collection(Constants.OUTWARD_SALES_COLLECTION)
    private val faultyProductsCollection = db.collection(Constants.FAULTY_INVENTORY_COLLECTION)

    /**
     * Each snapshot emits the full collection, newest createdAt first; a listener error ends the
     * flow with that error.
     */
    fun observeOutwardSales(): Flow<List<OutwardStockSale>> = callbackFlow {
        val listener = outwardSalesCollection
            .orderBy("createdAt", Query.Direction.DESCENDING)
            .addSnapshotListener { snapshot, error ->
                if (error != null) { close(error); return@addSnapshotListener }
                if (snapshot != null) {
                    trySend(snapshot.toObjects(OutwardStockSale::class.java))
                }
            }
        // Removing the listener when the collector cancels stops further snapshot callbacks.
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
        buyerName: String,
        notes: String,
        currentStock: Int,
        userId: String,
        userName: String,
    ): Result<Unit> {
        return runCatching {
            // A retry generates new sale and log document ids; only the attempt that commits is
            // written.
            db.runTransaction { transaction ->
                // Step 1: Verify current stock from Firestore (not trust the passed value)
                val docRef = inventoryCollection.document(inventoryItemId)
                // Firestore requires every transaction read to come before any write, so this get
                // must stay ahead of the updates below; if the document changes before commit, the
                // whole block runs again with fresh data.
                val snapshot = transaction.get(docRef)
                // A missing stockQuantity counts as 0, so any positive sale of such an item fails.
                val dbStock = snapshot.getLong("stockQuantity") ?: 0L

                // Throwing aborts the transaction with nothing written, and runCatching returns
                // the exception as a failed Result.
                if (quantitySold > dbStock) {
                    throw IllegalStateException("Insufficient stock: $dbStock available, $quantitySold requested")
                }

                // Step 2: Update inventory stock
                val newStock = dbStock - quantitySold
                val newStatus = when {
                    newStock <= 0L -> "OUT_OF_STOCK"
                    // Without a stored threshold, 20 is used: selling 10 from 25 leaves 15, which
                    // is LOW_STOCK.
                    newStock < (snapshot.getLong("lowStockThreshold") ?: 20L) -> "LOW_STOCK"
                    else -> "IN_STOCK"
                }
                // The stock, status, sale and log writes commit together or not at all.
                transaction.update(docRef, "stockQuantity", newStock)
                transaction.update(docRef, "status", newStatus)

                // Step 3: Create sale record
                val saleRef = outwardSalesCollection.document()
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
                transaction.set(saleRef, sale)

                // Step 4: Log activity
                val logRef = activityLogCollection.document()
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
            // Unit stands as the value so the Result is Result<Unit>, not the transaction's own
            // return value.
            Unit
        }
    }

    fun observeFaultyProducts(): Flow<List<FaultyProduct>> = callbackFlow {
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
            val doc = faultyProductsCollection.document(id).get().await()
            // toObject gives null when no document has this id.
            doc.toObject(FaultyProduct::class.java)
        }
    }
}
