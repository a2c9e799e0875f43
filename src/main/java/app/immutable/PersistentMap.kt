/*
 * Read-only map with a mutable Builder whose build() yields a PersistentMap.
 */
package app.immutable

interface PersistentMap<K, out V> : Map<K, V> {
    fun builder(): Builder<K, @UnsafeVariance V>

    interface Builder<K, V> : MutableMap<K, V> {
        fun build(): PersistentMap<K, V>
    }
}
