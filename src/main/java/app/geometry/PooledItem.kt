/*
 * Contract for objects that pools chain through parent and release back.
 */
package app.geometry

interface PooledItem {
	fun clearState()
	fun releaseToPool() {}
	var parent: PooledItem?
}
