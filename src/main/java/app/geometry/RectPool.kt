package app.geometry

import android.graphics.Rect

object RectPool {

	/**
	 * At most 80 rects are kept. obtain creates a new Rect when every slot is empty, and recycling
	 * into a full pool drops the rect.
	 */
	private val pool = ObjectPool<Rect>(80, { Rect() })

	/**
	 * Gets a [android.graphics.Rect] from the pool, sets it to a empty rect (all values are 0) and returns it.
	 *
	 * @return The [android.graphics.Rect] from the pool.
	 */
	@JvmStatic
	fun obtainEmpty(): Rect = pool.obtain().apply {
		set(0, 0, 0, 0)
	}

	@JvmStatic
	fun obtain(left: Int, top: Int, right: Int, bottom: Int): Rect
			= pool.obtain().apply {
				set(left, top, right, bottom)
			}

	@JvmStatic
	fun obtainCopy(r: Rect): Rect
			= pool.obtain().apply {
				set(r)
			}

	@Synchronized @JvmStatic
	fun recycleRect(rect: Rect) {
		pool.recycle2(rect)
	}

	@Synchronized @JvmStatic
	fun recycleItem(rect: MultiRect) = rect.releaseToPool()


}
