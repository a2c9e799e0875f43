/*
 * Read-only list whose subList returns a view that reads through to the original list rather than
 * copying it. A view of a view is rebuilt over the first source with shifted indices, so each get
 * makes one lookup.
 */
package app.immutable

import h1.ListIndexChecks

interface ImmutableList<out E> : List<E>, ImmutableCollection<E> {
    private class ImmutableSubList<E>(
        private val source: ImmutableList<E>,
        private val fromIndex: Int,
        private val toIndex: Int
    ) : ImmutableList<E>, AbstractList<E>() {

        init {
            ListIndexChecks.c(fromIndex, toIndex, source.size)
        }

        /**
         * Length of the window: fromIndex 2 and toIndex 5 give 3.
         */
        private val count = toIndex - fromIndex

        override val size: Int get() = count

        override fun get(index: Int): E {
            ListIndexChecks.a(index, count)
            return source[fromIndex + index]
        }

        override fun subList(fromIndex: Int, toIndex: Int): ImmutableList<E> {
            ListIndexChecks.c(fromIndex, toIndex, size)
            // Shifts the requested range by this view's start: range 1..3 on a view starting at 4
            // becomes 5..7 on source.
            val offset = this.fromIndex
            return ImmutableSubList(source, fromIndex + offset, toIndex + offset)
        }
    }

    /**
     * Default for every implementer; it wraps this list in a view.
     */
    override fun subList(fromIndex: Int, toIndex: Int): ImmutableList<E> {
        return ImmutableSubList(this, fromIndex, toIndex)
    }
}
