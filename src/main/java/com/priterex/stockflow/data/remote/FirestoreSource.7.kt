package com.priterex.stockflow.data.remote

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Transaction
import com.priterex.stockflow.data.model.ActivityLog
import com.priterex.stockflow.data.model.InventoryItem
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.tasks.await

@Singleton
class FirestoreSource @Inject constructor(
    private val firestore: FirebaseFirestore
) {

    private val activityLogCollection = firestore.collection("activity_log")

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
        // Transaction.update fails if the item document does not exist.
        transaction.update(itemRef, mapOf(
            "photoUrls" to photoUrls,
            "originalPhotoUrls" to originalPhotoUrls,
            "lastCheckDate" to checkDate
        ))

        // A client-side ID lets the entry store its own id before it is written; the log entry and
        // the item update commit together or not at all.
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
        return transaction.set(logRef, logEntry)
    }

    fun observeActivityLog(limit: Long): Flow<List<ActivityLog>> = callbackFlow {
        val listener = activityLogCollection
            .orderBy("createdAt", Query.Direction.DESCENDING)
            .limit(limit)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    // Permission errors are ignored rather than closing the flow, so collectors
                    // keep waiting and receive nothing for that event.
                    if (error.message?.contains("PERMISSION_DENIED") == true) {
                        return@addSnapshotListener
                    }
                    close(error)
                    return@addSnapshotListener
                }
                // A null snapshot emits nothing; trySend is used because the listener callback
                // cannot suspend.
                snapshot?.let { trySend(it.toObjects(ActivityLog::class.java)) }
            }
        // The listener is removed when the collector cancels or the flow closes.
        awaitClose { listener.remove() }
    }

    suspend fun getActivityLogPage(
        limit: Long,
        lastDocId: String?
    ): Result<List<ActivityLog>> = runCatching {
        var lastError: Exception? = null
        var attempt = 0
        val maxRetries = 2
        // Only PERMISSION_DENIED failures are retried, with a growing delay; others fail at once.
        while (attempt <= maxRetries) {
            try {
                val query = if (lastDocId != null) {
                    // The cursor needs the full snapshot of the last document, and it is fetched
                    // again on every retry.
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
                return@runCatching query.get().await().toObjects(ActivityLog::class.java)
            } catch (e: Exception) {
                lastError = e
                if (e.message?.contains("PERMISSION_DENIED") != true) {
                    throw e
                }
                // At most three attempts run (attempt 0 to 2); each failed attempt waits attempt ×
                // 1 s, so 1 s after the first and 2 s after the second.
                attempt++
                delay(attempt * 1000L)
            }
        }
        throw lastError ?: Exception("Failed to fetch activity logs after retries")
    }

}
