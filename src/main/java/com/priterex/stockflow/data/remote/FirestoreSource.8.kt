package com.priterex.stockflow.data.remote

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.Query
import com.priterex.stockflow.data.model.ActivityLog
import com.priterex.stockflow.data.model.FaultyProduct
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.tasks.await

@Singleton
class FirestoreSource @Inject constructor(
    private val productsCollection: CollectionReference,
    private val faultyProductsCollection: CollectionReference,
    private val activityLogCollection: CollectionReference
) {

    /**
     * All four reads run concurrently, so the total wait is that of the slowest one. If any read
     * throws, coroutineScope cancels the rest and runCatching returns a failure.
     */
    suspend fun getDashboardStats(): Result<DashboardStatsQuery> = runCatching {
        coroutineScope {
            val inventoryDeferred = async { productsCollection.get().await() }
            val startOfDayDeferred = async { activityLogCollection
                .whereEqualTo("type", "SALE")
                .whereGreaterThanOrEqualTo("createdAt", startOfDayTimestamp())
                .get()
                .await() }
            val pendingDeferred = async { faultyProductsCollection
                .whereEqualTo("status", "PENDING_INSPECTION")
                .get()
                .await() }
            val faultyDeferred = async { faultyProductsCollection
                .whereEqualTo("status", "FAULTY")
                .get()
                .await() }

            // The destructured names follow the order of the deferreds passed to awaitAll, so both
            // lists must be reordered together.
            val (inventory, soldToday, pending, faulty) = awaitAll(
                inventoryDeferred,
                startOfDayDeferred,
                pendingDeferred,
                faultyDeferred
            )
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
     * Filtering on sku while ordering by createdAt needs a Firestore composite index. An unknown
     * sku gives an empty list.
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
     * limit(1) fetches only the newest flagged record. The result is null when the sku has none.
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

    data class DashboardStatsQuery(
        val totalStock: Int,
        val soldToday: Int,
        val pendingInspections: Int,
        val faultyItems: Int
    )
}
