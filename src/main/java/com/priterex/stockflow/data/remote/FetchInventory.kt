/*
 * Suspends until Firestore returns the whole inventory collection, unfiltered, as one snapshot.
 */
package com.priterex.stockflow.data.remote

import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.tasks.await

suspend fun FirestoreSource.fetchInventory(): QuerySnapshot {
    return inventoryCollection.get().await()
}
