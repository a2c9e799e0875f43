/*
 * ObjectPool.obtain calls reset on pooled objects before handing them out again.
 */
package app.geometry

interface Resettable {
	fun reset()
}
