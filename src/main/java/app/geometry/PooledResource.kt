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



	override fun clearState() {
    	value = null
    	target = this  // Circular Reference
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
