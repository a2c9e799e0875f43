package f1

import app.immutable.PersistentMap
import kotlinx.collections.immutable.persistentMapOf

/**
 * The persistent map behind persistentMapOf, in insertion order: hands the work on to
 * kotlinx-collections-immutable's ordered map; changes go through a builder whose build() gives a
 * new PersistentOrderedMap.
 */
class PersistentOrderedMap<K, V> private constructor(private val map: kotlinx.collections.immutable.PersistentMap<K, V>) : AbstractMap<K, V>(), PersistentMap<K, V> {

    override val entries: Set<Map.Entry<K, V>> get() = map.entries

    override fun get(key: K): V? = map[key]

    override fun containsKey(key: K): Boolean = map.containsKey(key)

    override fun builder(): PersistentMap.Builder<K, V> = Builder(map.builder())

    private class Builder<K, V>(private val builder: kotlinx.collections.immutable.PersistentMap.Builder<K, V>) : PersistentMap.Builder<K, V>, MutableMap<K, V> by builder {
        override fun build(): PersistentMap<K, V> = PersistentOrderedMap(builder.build())
    }

    companion object B {
        fun <K, V> a(): PersistentMap<K, V> = PersistentOrderedMap(persistentMapOf())
    }
}
