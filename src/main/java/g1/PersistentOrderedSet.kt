package g1

import app.immutable.PersistentSet
import kotlinx.collections.immutable.persistentSetOf

/**
 * The persistent set behind persistentSetOf, in insertion order: hands the work on to
 * kotlinx-collections-immutable's ordered set; add and remove return a new PersistentOrderedSet.
 */
class PersistentOrderedSet<E> private constructor(private val set: kotlinx.collections.immutable.PersistentSet<E>) : AbstractSet<E>(), PersistentSet<E> {

    override val size: Int get() = set.size

    override fun iterator(): Iterator<E> = set.iterator()

    override fun contains(element: E): Boolean = set.contains(element)

    override fun remove(element: E): PersistentSet<E> = PersistentOrderedSet(set.remove(element))

    override fun add(element: E): PersistentSet<E> = PersistentOrderedSet(set.add(element))

    companion object w {
        fun <E> a(): PersistentSet<E> = PersistentOrderedSet(persistentSetOf())
    }
}
