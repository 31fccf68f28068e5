package com.priterex.stockflow.data.remote

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.firestore.PersistentCacheSettings
import com.priterex.stockflow.data.model.ProductGroup
import com.priterex.stockflow.data.model.StockFlowUser
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/**
 * Firestore-backed data source.
 */
@Singleton
class FirestoreSource @Inject constructor() {

    private val db: FirebaseFirestore = FirebaseFirestore.getInstance()

    init {
        try {
            val settings = FirebaseFirestoreSettings.Builder()
                .setLocalCacheSettings(
                    PersistentCacheSettings.newBuilder()
                        .setSizeBytes(20 * 1024 * 1024L) // 20MB disk cache
                        .build()
                )
                .build()
            // Settings must be applied before the instance is used, so this block sits above the
            // collection references, since initialisers run in declaration order.
            db.firestoreSettings = settings
        } catch (e: Exception) {
            // This throws if the shared instance was already started elsewhere, and the default
            // cache settings then stay in effect.
            e.printStackTrace()
        }
    }

    private val usersCollection = db.collection("users")
    private val groupsCollection = db.collection("groups")
    private val inwardEntriesCollection = db.collection("inwardStockEntries")
    private val inventoryCollection = db.collection("inventoryItems")
    private val outwardSalesCollection = db.collection("outwardStockSales")
    private val faultyProductsCollection = db.collection("faultyProducts")
    private val activityLogCollection = db.collection("activityLog")

    // ── Users ──────────────────────────────────────────────────────────────────

    suspend fun getUser(userId: String): Result<StockFlowUser?> = runCatching {
        // A missing document gives success with null, and read errors become a failure.
        usersCollection.document(userId).get().await().toObject(StockFlowUser::class.java)
    }

    suspend fun createUser(user: StockFlowUser): Result<Unit> = runCatching {
        usersCollection.document(user.id).set(user).await()
    }

    // ── Groups ─────────────────────────────────────────────────────────────────

    fun observeGroups(): Flow<List<ProductGroup>> = callbackFlow {
        val listener = groupsCollection
            .orderBy("name")
            .addSnapshotListener { snapshot, error ->
                if (error != null) { close(error); return@addSnapshotListener }
                if (snapshot != null) {
                    // Each snapshot sends the whole ordered list, not just the changes.
                    trySend(snapshot.toObjects(ProductGroup::class.java))
                }
            }
        // Keeps the flow open until the collector cancels, then detaches the listener.
        awaitClose { listener.remove() }
    }

    suspend fun getGroups(): Result<List<ProductGroup>> = runCatching {
        // Unlike observeGroups, this list is not ordered.
        groupsCollection.get().await().toObjects(ProductGroup::class.java)
    }

    suspend fun createGroup(groupName: String): Result<String> = runCatching {
        // The id is generated on the client without a network call, so it is known before the
        // write and is stored inside the document too.
        val id = groupsCollection.document().id
        groupsCollection.document(id).set(
            ProductGroup(id, groupName, 0)
        ).await()
        id
    }

}
