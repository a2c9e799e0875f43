package ly.img.android.opengl.egl

import android.util.Log
import java.util.concurrent.LinkedBlockingQueue

/**
 * The thread that draws the texture views (e.g. filter previews). Each view brings its own
 * [GlRenderer], which makes its context current inside the queued events.
 */
class RenderThread : Thread("RenderThread") {
    private val events = LinkedBlockingQueue<Runnable>()

    @Volatile
    private var running = true

    fun queueEvent(event: Runnable) {
        events.add(event)
    }

    fun quit() {
        running = false
        events.add(Runnable { })
    }

    override fun run() {
        try {
            while (running) {
                val event = events.take()
                try {
                    event.run()
                } catch (e: Exception) {
                    Log.e("RenderThread", "render event failed", e)
                }
            }
        } catch (e: InterruptedException) {
            // ends the thread
        } finally {
            synchronized(Companion) { if (shared === this) shared = null }
        }
    }

    companion object {
        private var shared: RenderThread? = null

        /** The shared render thread, started if it does not run. */
        @JvmStatic
        fun obtain(): RenderThread = synchronized(this) {
            shared?.takeIf { it.isAlive && it.running } ?: RenderThread().also {
                shared = it
                it.start()
            }
        }
    }
}
