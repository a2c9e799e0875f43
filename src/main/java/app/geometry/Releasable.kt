/*
 * Lets releasable objects work with close and use by forwarding to release.
 */
package app.geometry

import java.io.Closeable

interface Releasable : Closeable {
	fun release()

	override fun close() {
		release()
	}
}
