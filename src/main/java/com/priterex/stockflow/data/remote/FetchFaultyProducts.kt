/*
 * Suspends until Firestore returns faulty-product documents whose status equals AWAITING_REPAIR,
 * as one snapshot.
 */
package com.priterex.stockflow.data.remote

import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.tasks.await

suspend fun FirestoreSource.fetchFaultyProducts(): QuerySnapshot {
    return faultyProductsCollection.whereEqualTo("status", "AWAITING_REPAIR").get().await()
}
