package su

/**
 * A store of entries by their id; a later entry with the same id replaces the earlier one.
 */
class KeyedStore<T : KeyedStore.Keyed>(private val type: Class<T>) {

    /** An entry with an id. */
    interface Keyed {
        val id: String
    }

    private val entries = java.util.concurrent.ConcurrentHashMap<String, T>()

    /** Registers the entry under its id. */
    fun b(entry: T): KeyedStore<T> {
        entries[entry.id] = type.cast(entry)
        return this
    }

    /** The entry of the id, or null. */
    fun o(id: String): T? = entries[id]
}
