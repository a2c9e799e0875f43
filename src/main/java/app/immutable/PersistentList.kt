/*
 * Read-only list whose add, remove and set methods return a PersistentList, with a mutable Builder
 * whose build() yields a persistent list again.
 */
package app.immutable

interface PersistentList<out E> : ImmutableList<E>, ImmutableCollection<E> {
    fun builder(): Builder<@UnsafeVariance E>

    interface Builder<E> : MutableList<E>, MutableCollection<E> {
        fun build(): PersistentList<E>
    }
    fun addAll(elements: Collection<@UnsafeVariance E>): PersistentList<E>

    fun remove(element: @UnsafeVariance E): PersistentList<E>

    fun removeAll(predicate: (@UnsafeVariance E) -> Boolean): PersistentList<E>

    fun removeAll(elements: Collection<@UnsafeVariance E>): PersistentList<E>

    fun add(element: @UnsafeVariance E): PersistentList<E>

    fun removeAt(index: Int): PersistentList<E>
    fun set(index: Int, element: @UnsafeVariance E): PersistentList<E>

    fun add(index: Int, element: @UnsafeVariance E): PersistentList<E>
}
