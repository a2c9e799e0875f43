package geometry

import app.geometry.ObjectPool
import app.geometry.PooledItem
import java.util.Collections
import java.util.IdentityHashMap

/**
 * Collects pooled objects obtained during one piece of work (e.g. one render) and gives them all
 * back with [recycle]. An object registered or tracked more than once is released once.
 */
class RecycleScope private constructor() {

    private val items: MutableSet<PooledItem> = Collections.newSetFromMap(IdentityHashMap())

    /** Notes objects obtained in this scope, so that [recycle] releases them. */
    inner class Tracker {
        fun <T : PooledItem> track(item: T): T {
            items.add(item)
            return item
        }
    }

    private val tracker = Tracker()

    fun getTracker(): Tracker = tracker

    /** Releases [item] with this scope. */
    fun <T : PooledItem> register(item: T): T = tracker.track(item)

    /** Releases every collected object to its pool and returns the scope to its own pool. */
    fun recycle() {
        val list = items.toList()
        items.clear()
        list.forEach { it.releaseToPool() }
        pool.recycle2(this)
    }

    companion object {
        private val pool = ObjectPool(32) { RecycleScope() }

        @JvmStatic
        fun obtain(): RecycleScope = pool.obtain()
    }
}
