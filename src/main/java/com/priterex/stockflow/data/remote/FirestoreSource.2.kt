package com.priterex.stockflow.data.remote

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.priterex.stockflow.data.model.InwardStockEntry
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

// Firestore data source: issues sequential reference numbers for groups,
// reads and writes inward stock entries, and streams the inward entries
// collection as a live flow.
@Singleton
class FirestoreSource @Inject constructor(
    private val db: FirebaseFirestore
) {
    private val groupsCollection = db.collection(COLLECTION_GROUPS)
    private val inwardEntriesCollection = db.collection(COLLECTION_INWARD_ENTRIES)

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
        return try {
            val groupDoc = groupsCollection
                .whereEqualTo("name", groupName)
                .limit(1)
                .get()
                .await()

            if (groupDoc.isEmpty) {
                // Fallback: generate a basic reference if group not found
                return "RF-001"
            }

            val doc = groupDoc.documents[0]
            // The transaction re-reads lastIndex and writes it back atomically, so concurrent
            // calls for the same group each get a distinct number. Firestore may rerun this block
            // on contention, so it must stay free of other side effects.
            val newIndex = db.runTransaction { transaction ->
                val snapshot = transaction.get(doc.reference)
                // A missing field counts as 0, so the first number issued is 001.
                val currentIndex = snapshot.getLong("lastIndex") ?: 0L
                // A group named "Raw Fabric" with lastIndex 6 yields "RFRawFabric-007". padStart
                // only pads, so index 1234 stays "RF…-1234".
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
        val listener = inwardEntriesCollection
            .orderBy("createdAt", Query.Direction.DESCENDING)
            .addSnapshotListener { snapshot, error ->
                if (error != null) { close(error); return@addSnapshotListener }
                if (snapshot != null) {
                    val entries = snapshot.toObjects(InwardStockEntry::class.java)
                    trySend(entries)
                }
            }
        // This removes the snapshot listener once the collector cancels or the flow closes on
        // error.
        awaitClose { listener.remove() }
    }

    /**
     * Get a single inward entry by ID.
     */
    suspend fun getInwardEntry(id: String): Result<InwardStockEntry?> {
        return try {
            val doc = inwardEntriesCollection.document(id).get().await()
            // A missing document gives success(null), not failure.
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
            val docRef = if (entryId != null) {
                inwardEntriesCollection.document(entryId)
            } else {
                inwardEntriesCollection.document()
            }
            // This overwrites any id and createdAt on the entry. createdAt must be set for the
            // createdAt ordering in observeInwardEntries. set replaces an existing document when
            // entryId is reused.
            docRef.set(entry.copy(id = docRef.id, createdAt = Date())).await()
            Result.success(docRef.id)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

}
