// Stand-in for Cloud Firestore (not served by any registry here): an in-memory document store in
// this process with only the members StockFlow calls. Documents are maps of Firestore values
// (String, Long, Double, Boolean, Date, List, Map); queries, snapshot listeners and all-or-nothing
// transactions run against that store. Tasks are real play-services-tasks Tasks.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.Date
import java.util.UUID

class FirebaseFirestoreException(message: String, val code: Code) : Exception(message) {
    enum class Code { NOT_FOUND, PERMISSION_DENIED, FAILED_PRECONDITION }
}

// The store lives in memory and keeps no cache, so the settings carry nothing.
class PersistentCacheSettings private constructor() {
    class Builder {
        fun setSizeBytes(sizeBytes: Long) = this
        fun build() = PersistentCacheSettings()
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class FirebaseFirestoreSettings private constructor() {
    class Builder {
        fun setLocalCacheSettings(settings: PersistentCacheSettings) = this
        fun build() = FirebaseFirestoreSettings()
    }
}

class SetOptions private constructor() {
    companion object {
        private val MERGE = SetOptions()
        @JvmStatic fun merge() = MERGE
    }
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestore private constructor() {
    /**
     * Assigning settings changes nothing here, while Firestore throws if settings are set after
     * the instance is in use.
     */
    var firestoreSettings: FirebaseFirestoreSettings = FirebaseFirestoreSettings.Builder().build()

    // collection path -> document id -> fields
    private val collections = HashMap<String, LinkedHashMap<String, Map<String, Any?>>>()
    private val listeners = LinkedHashMap<Any, Pair<Query, EventListener<QuerySnapshot>>>()
    private val lock = Any()

    fun collection(path: String) = CollectionReference(this, path)

    /**
     * Runs the function once, synchronously under the lock, and returns an already finished Task;
     * Firestore runs it asynchronously and may retry it on contention.
     */
    fun <T> runTransaction(updateFunction: Transaction.Function<T>): Task<T> = try {
        val result = synchronized(lock) {
            val transaction = Transaction(this)
            val value = updateFunction.apply(transaction)
            commit(transaction.writes)
            value
        }
        notifyListeners()
        Tasks.forResult(result)
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    internal fun read(ref: DocumentReference): DocumentSnapshot = synchronized(lock) {
        DocumentSnapshot(ref, collections[ref.collectionPath]?.get(ref.id))
    }

    internal fun runQuery(query: Query): QuerySnapshot = synchronized(lock) {
        val all = collections[query.path].orEmpty().map { (id, data) -> DocumentSnapshot(DocumentReference(this, query.path, id), data) }
        var docs = all.filter { doc -> query.filters.all { it(doc.data!!) } }
        for ((field, direction) in query.orders.asReversed()) {
            docs = docs.filter { it.data!![field] != null }
                .sortedWith { a, b -> compareValues(a.data!![field], b.data!![field]).let { if (direction == Query.Direction.DESCENDING) -it else it } }
        }
        // Resumes after the given document's position in this result, not after its field values
        // as Firestore does. If that document has gone, indexOfFirst gives −1 and paging restarts
        // from the top.
        query.startAfterId?.let { id -> docs = docs.drop(docs.indexOfFirst { it.id == id } + 1) }
        query.limit?.let { docs = docs.take(it.toInt()) }
        QuerySnapshot(docs)
    }

    internal fun write(ref: DocumentReference, write: Write): Task<Void> = try {
        synchronized(lock) { commit(listOf(ref to write)) }
        notifyListeners()
        Tasks.forResult(null)
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    // Checks every write first, then applies them all, so a failing one leaves the store untouched.
    private fun commit(writes: List<Pair<DocumentReference, Write>>) {
        val staged = HashMap<Pair<String, String>, Map<String, Any?>?>()
        fun current(ref: DocumentReference) = staged.getOrElse(ref.collectionPath to ref.id) { collections[ref.collectionPath]?.get(ref.id) }
        for ((ref, write) in writes) {
            val old = current(ref)
            if (write.mustExist && old == null) {
                throw FirebaseFirestoreException("NOT_FOUND: No document to update: ${ref.path}", FirebaseFirestoreException.Code.NOT_FOUND)
            }
            // A merge replaces each top-level field whole, whereas Firestore's merge also merges
            // nested maps field by field.
            staged[ref.collectionPath to ref.id] = if (write.merge) (old ?: emptyMap()) + write.fields else write.fields
        }
        staged.forEach { (key, data) -> collections.getOrPut(key.first) { LinkedHashMap() }[key.second] = data!! }
    }

    internal fun listen(query: Query, listener: EventListener<QuerySnapshot>): ListenerRegistration {
        val key = Any()
        synchronized(lock) { listeners[key] = query to listener }
        listener.onEvent(runQuery(query), null)
        return ListenerRegistration { synchronized(lock) { listeners.remove(key) } }
    }

    /**
     * Each write re-runs every listened query and calls its listener on the writing thread, even
     * when nothing changed. Firestore calls listeners only on changes, and on the main thread by
     * default.
     */
    private fun notifyListeners() {
        val current = synchronized(lock) { listeners.values.toList() }
        current.forEach { (query, listener) -> listener.onEvent(runQuery(query), null) }
    }

    internal class Write(val fields: Map<String, Any?>, val merge: Boolean, val mustExist: Boolean)

    companion object {
        private val shared by lazy { FirebaseFirestore() }
        @JvmStatic fun getInstance() = shared

        private fun compareValues(a: Any?, b: Any?): Int = when {
            a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
            a is Date && b is Date -> a.compareTo(b)
            a is String && b is String -> a.compareTo(b)
            a is Boolean && b is Boolean -> a.compareTo(b)
            else -> a.toString().compareTo(b.toString())
        }

        internal fun matches(a: Any?, b: Any?) = if (a is Number && b is Number) compareValues(a, b) == 0 else a == b
        internal fun greaterOrEqual(a: Any?, b: Any?) =
            a != null && b != null && (a::class == b::class || a is Number && b is Number) && compareValues(a, b) >= 0
    }
}

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String,
    internal val filters: List<(Map<String, Any?>) -> Boolean> = emptyList(),
    internal val orders: List<Pair<String, Direction>> = emptyList(),
    internal val limit: Long? = null,
    internal val startAfterId: String? = null,
) {
    enum class Direction { ASCENDING, DESCENDING }

    private fun copy(
        filters: List<(Map<String, Any?>) -> Boolean> = this.filters,
        orders: List<Pair<String, Direction>> = this.orders,
        limit: Long? = this.limit,
        startAfterId: String? = this.startAfterId,
    ) = Query(firestore, path, filters, orders, limit, startAfterId)

    fun whereEqualTo(field: String, value: Any?): Query {
        val wanted = Values.encode(value)
        return copy(filters = filters + { data: Map<String, Any?> -> FirebaseFirestore.matches(data[field], wanted) })
    }

    fun whereGreaterThanOrEqualTo(field: String, value: Any): Query {
        val bound = Values.encode(value)
        return copy(filters = filters + { data: Map<String, Any?> -> FirebaseFirestore.greaterOrEqual(data[field], bound) })
    }

    fun orderBy(field: String) = orderBy(field, Direction.ASCENDING)
    fun orderBy(field: String, direction: Direction) = copy(orders = orders + (field to direction))
    fun limit(limit: Long) = copy(limit = limit)
    fun startAfter(snapshot: DocumentSnapshot) = copy(startAfterId = snapshot.id)

    fun get(): Task<QuerySnapshot> = Tasks.forResult(firestore.runQuery(this))

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>) = firestore.listen(this, listener)
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) : Query(firestore, path) {
    fun document() = document(UUID.randomUUID().toString().replace("-", "").take(20))
    fun document(id: String) = DocumentReference(firestore, path, id)
}

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    val id: String,
) {
    val path: String get() = "$collectionPath/$id"

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(firestore.read(this))

    fun set(data: Any): Task<Void> = firestore.write(this, FirebaseFirestore.Write(Values.fields(data), merge = false, mustExist = false))

    fun set(data: Any, options: SetOptions): Task<Void> = firestore.write(this, FirebaseFirestore.Write(Values.fields(data), merge = true, mustExist = false))
}

class DocumentSnapshot internal constructor(val reference: DocumentReference, internal val data: Map<String, Any?>?) {
    val id: String get() = reference.id

    /**
     * A field of another type reads as null here, whereas Firestore's typed getters throw.
     */
    fun getLong(field: String): Long? = (data?.get(field) as? Number)?.toLong()
    fun getString(field: String): String? = data?.get(field) as? String
    fun <T> toObject(type: Class<T>): T? = data?.let { Values.decodeObject(it, type) }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    val isEmpty: Boolean get() = documents.isEmpty()
    fun <T> toObjects(type: Class<T>): List<T> = documents.map { it.toObject(type)!! }
}

class Transaction internal constructor(private val firestore: FirebaseFirestore) {
    fun interface Function<T> {
        fun apply(transaction: Transaction): T
    }

    internal val writes = mutableListOf<Pair<DocumentReference, FirebaseFirestore.Write>>()

    fun get(ref: DocumentReference): DocumentSnapshot {
        if (writes.isNotEmpty()) {
            throw FirebaseFirestoreException("Every read in a transaction must come before its writes", FirebaseFirestoreException.Code.FAILED_PRECONDITION)
        }
        return firestore.read(ref)
    }

    fun set(ref: DocumentReference, data: Any) = apply { writes += ref to FirebaseFirestore.Write(Values.fields(data), merge = false, mustExist = false) }

    /**
     * Field names are stored as given, so a dotted name becomes one top-level key, not a nested
     * path as in Firestore's update.
     */
    fun update(ref: DocumentReference, fields: Map<String, Any?>) = apply { writes += ref to FirebaseFirestore.Write(Values.fields(fields), merge = true, mustExist = true) }

    fun update(ref: DocumentReference, field: String, value: Any?) = update(ref, mapOf(field to value))
}

// Converts app objects to Firestore values and back, by their declared fields.
internal object Values {
    fun fields(data: Any): Map<String, Any?> = encode(data) as Map<String, Any?>

    fun encode(value: Any?): Any? = when (value) {
        null, is String, is Boolean, is Date -> value
        is Int, is Long, is Short, is Byte -> (value as Number).toLong()
        is Float, is Double -> (value as Number).toDouble()
        is Enum<*> -> value.name
        is Map<*, *> -> value.entries.associate { (k, v) -> k.toString() to encode(v) }
        is Iterable<*> -> value.map { encode(it) }
        else -> objectFields(value.javaClass).associate { it.name to encode(it.get(value)) }
    }

    private fun objectFields(type: Class<*>): List<Field> =
        type.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }.onEach { it.isAccessible = true }

    /**
     * Calls a no-argument constructor, then sets declared fields by reflection, private ones
     * included; Firestore maps through public getters, setters and fields.
     */
    fun <T> decodeObject(data: Map<*, *>, type: Class<T>): T {
        val instance = type.getDeclaredConstructor().newInstance()
        for (field in objectFields(type)) {
            if (data.containsKey(field.name)) field.set(instance, decode(data[field.name], field.genericType))
        }
        return instance
    }

    private fun decode(value: Any?, type: Type): Any? {
        if (value == null) return null
        val raw = (if (type is ParameterizedType) type.rawType else type) as? Class<*> ?: return value
        val args = (type as? ParameterizedType)?.actualTypeArguments?.map { if (it is java.lang.reflect.WildcardType) it.upperBounds[0] else it }
        return when {
            raw == Int::class.javaPrimitiveType || raw == Int::class.javaObjectType -> (value as Number).toInt()
            raw == Long::class.javaPrimitiveType || raw == Long::class.javaObjectType -> (value as Number).toLong()
            raw == Double::class.javaPrimitiveType || raw == Double::class.javaObjectType -> (value as Number).toDouble()
            raw == Boolean::class.javaPrimitiveType || raw == Boolean::class.javaObjectType -> value as Boolean
            raw == String::class.java -> value.toString()
            raw == Date::class.java -> value as Date
            List::class.java.isAssignableFrom(raw) -> (value as List<*>).map { decode(it, args?.get(0) ?: Any::class.java) }
            Map::class.java.isAssignableFrom(raw) -> (value as Map<*, *>).mapValues { decode(it.value, args?.get(1) ?: Any::class.java) }
            raw.isEnum -> raw.enumConstants.first { (it as Enum<*>).name == value }
            value is Map<*, *> && raw != Any::class.java -> decodeObject(value, raw)
            else -> value
        }
    }
}
