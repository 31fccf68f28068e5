/*
 * Queries outward sales created since local midnight, suspending until Firestore returns the
 * snapshot.
 */
package com.priterex.stockflow.data.remote

import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.tasks.await
import java.util.Calendar
import java.util.Date

suspend fun FirestoreSource.fetchStartOfDaySales(): QuerySnapshot {
    // Midnight comes from the device's default time zone, so the cutoff moves with it.
    val startOfDay = Calendar.getInstance().apply {
        time = Date()
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.time

    return outwardSalesCollection.whereGreaterThanOrEqualTo("createdAt", startOfDay).get().await()
}
