/*
 * Suspends for inward-entry documents whose status is exactly PENDING; a failed query throws from
 * await.
 */
package com.priterex.stockflow.data.remote

import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.tasks.await

suspend fun FirestoreSource.fetchPendingInwardEntries(): QuerySnapshot {
    return inwardEntriesCollection.whereEqualTo("status", "PENDING").get().await()
}
