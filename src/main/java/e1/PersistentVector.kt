/*
 * Wraps a kotlinx-collections-immutable persistent list. Reads go straight to it. Each change
 * calls the matching wrapped operation and wraps its result in a fresh PersistentVector, so an
 * older instance keeps its old contents. Bulk edits go through the private Builder, which works as
 * the wrapped mutable builder until build() wraps its result.
 */
package e1

import app.immutable.ImmutableList
import app.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf

/**
 * The persistent list behind persistentListOf: hands the work on to kotlinx-collections-immutable's
 * persistent vector; every modifier returns a new PersistentVector and leaves this one as it was.
 */
class PersistentVector<E> private constructor(private val vector: kotlinx.collections.immutable.PersistentList<E>) : AbstractList<E>(), PersistentList<E> {

    override val size: Int get() = vector.size

    override fun get(index: Int): E = vector[index]

    /**
     * Calls the PersistentList interface's own subList instead of AbstractList's, so the result
     * carries the ImmutableList type.
     */
    override fun subList(fromIndex: Int, toIndex: Int): ImmutableList<E> = super<PersistentList>.subList(fromIndex, toIndex)

    override fun builder(): PersistentList.Builder<E> = Builder(vector.builder())

    override fun addAll(elements: Collection<E>): PersistentList<E> = PersistentVector(vector.addAll(elements))

    override fun remove(element: E): PersistentList<E> = PersistentVector(vector.remove(element))

    override fun removeAll(predicate: (E) -> Boolean): PersistentList<E> = PersistentVector(vector.removeAll(predicate))

    override fun removeAll(elements: Collection<E>): PersistentList<E> = PersistentVector(vector.removeAll(elements))

    override fun add(element: E): PersistentList<E> = PersistentVector(vector.add(element))

    override fun removeAt(index: Int): PersistentList<E> = PersistentVector(vector.removeAt(index))

    override fun set(index: Int, element: E): PersistentList<E> = PersistentVector(vector.set(index, element))

    override fun add(index: Int, element: E): PersistentList<E> = PersistentVector(vector.add(index, element))

    private class Builder<E>(private val builder: kotlinx.collections.immutable.PersistentList.Builder<E>) : PersistentList.Builder<E>, MutableList<E> by builder {
        override fun build(): PersistentList<E> = PersistentVector(builder.build())
    }

    companion object {
        /**
         * Each call wraps the library's empty persistent list. With the constructor and Builder
         * private, this is the only outside way to get a first instance.
         */
        fun <E> b(): PersistentList<E> = PersistentVector(persistentListOf())
    }
}
