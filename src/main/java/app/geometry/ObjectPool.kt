package app.geometry

import android.graphics.Bitmap
import android.graphics.Rect
import java.util.concurrent.atomic.AtomicReferenceArray

open class ObjectPool<T : Any>(size: Int, private val creator: () -> T) {

	private val slots = AtomicReferenceArray<T?>(size)

	/**
	 * getAndSet empties the slot as it reads it, so two threads never receive the same pooled
	 * object. Resettable objects are reset before being returned.
	 */
	open fun obtain(): T {
		// test if an object is in the pool. if not, create a new one.
		val arraySize = this.slots.length()
		if (arraySize > 0) {
			for (i in 0 until arraySize) {
				val rect = this.slots.getAndSet(i, null)
				if (rect != null) {
					if (rect is Resettable) {
						rect.reset()
					}
					return rect
				}
			}
		}
		return creator()
	}

	/**
	 * Appends the new object to the chain ending at resource.target. Bitmaps and rects are first
	 * wrapped in a PooledResource; other non-PooledItem types throw.
	 */
	fun obtainPooled(resource: PooledResource?): T =
		obtain().also { obj ->
			if (resource == null) { return@also }
			when (obj) {
				is PooledItem -> {
					resource.target.parent = obj
					resource.target = obj
				}
				is Bitmap, is Rect -> {
					val clone = PooledResource.PooledResourcePool.obtain()
					clone.value = obj
					resource.target.parent = clone
					resource.target = clone
				}
				else -> throw NotImplementedError("Obtain with pool not supported for class:${obj.javaClass}")
			}
		}

	/**
	 * Releases the parent chain before clearing state, then stores the object in the first null
	 * slot through compareAndSet.
	 */
	open fun recycle2(obj: T) {
		if (obj is PooledItem) {
			val parent = obj.parent
			obj.parent = null
			parent?.releaseToPool()
			obj.clearState()
		}
		// look for a free slot in the pool
		val arraySize = slots.length()
		if (arraySize > 0) {
			for (i in 0 until arraySize) {
				// put the rect into the pool
				if (slots.compareAndSet(i, null, obj)) {
					return
				}
			}
		}
		// if the pool is full, just discard the rect
	}

	fun onRecycled(obj: T) {
		// NO OP
	}

}
