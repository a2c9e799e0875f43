package app.geometry

import android.graphics.Bitmap
import android.graphics.Rect

class PooledResource : PooledItem {


    override var parent: PooledItem? = null


    var value: Any? = null
    	set(value) {
			field = value
		}

    var target: PooledItem = this



	/** Items owned by this resource: released with it by [release]. */
	private val owned = ArrayList<PooledItem>()

	/** The items owned by this resource (add to hand one over). */
	val recyclables: MutableList<PooledItem>
		get() = owned

	/** Hands [item] over to this resource (once), so [release] releases it. */
	fun register(item: PooledItem) {
		if (owned.none { it === item }) owned.add(item)
	}

	/** Releases every owned item once, then this resource. */
	fun release() {
		val items = ArrayList<PooledItem>()
		for (item in owned) if (items.none { it === item }) items.add(item)
		owned.clear()
		items.forEach { it.releaseToPool() }
		releaseToPool()
	}

	override fun clearState() {
    	value = null
    	target = this  // Circular Reference
    	owned.clear()
    }

    /**
     * Rects go back to RectPool and bitmaps are recycled before this wrapper returns to its own
     * pool of up to 10,000.
     */
    override fun releaseToPool() {
    	val value = this.value
    	if (value != null) {
			when (value) {
				is Rect -> RectPool.recycleRect(value)
				is Bitmap -> value.recycle()
			}
		}
		this.value = null

    	PooledResourcePool.recycle2(this)
    }

	companion object PooledResourcePool : ObjectPool<PooledResource>(10_000, { PooledResource() })


}
