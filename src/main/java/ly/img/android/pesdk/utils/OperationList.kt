package ly.img.android.pesdk.utils

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The ordered operations of a render chain. Iterating works on a snapshot, so the list may be
 * replaced from another thread while a frame runs through it.
 */
abstract class OperationList<T> : Iterable<T> {
    private val items = CopyOnWriteArrayList<T>()

    fun add(operation: T) {
        items.add(operation)
    }

    fun clear() {
        items.clear()
    }

    override fun iterator(): Iterator<T> = items.iterator()
}
