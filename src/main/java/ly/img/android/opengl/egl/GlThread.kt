package ly.img.android.opengl.egl

import android.util.Log
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The thread that owns the offscreen GL context of the render pipeline (operators, export). Events
 * queued with [queueEvent] run in order with the context current. A GL context lost by an event is
 * recreated and the objects of the old one are rebound.
 */
class GlThread : Thread("GlThread") {

    private val events = LinkedBlockingQueue<Runnable>()

    @Volatile
    private var running = true

    /** The export runs at low priority (in chunks) while this is set. */
    @Volatile
    var isLowPriority: Boolean = false

    var eglCore: EglCore? = null
        private set

    fun queueEvent(event: Runnable) {
        events.add(event)
    }

    /** Asks the thread to end after the queued events. */
    fun quit() {
        running = false
        events.add(Runnable { })
    }

    /** Throws the current context away; the next event gets a new one and objects are rebound. */
    fun recreateContext() {
        val old = eglCore ?: return
        eglCore = null
        old.release()
        ensureContext()?.let { old.scope.handOver(it.scope) }
    }

    private fun ensureContext(): EglCore? {
        val core = eglCore ?: try {
            EglCore().also { eglCore = it }
        } catch (e: RuntimeException) {
            Log.e("GlThread", "no GL context", e)
            return null
        }
        return if (core.makeCurrentOffscreen()) core else null
    }

    override fun run() {
        try {
            while (running) {
                val event = events.poll(IDLE_TIMEOUT_MS, TimeUnit.MILLISECONDS) ?: continue
                ensureContext()
                try {
                    event.run()
                } catch (e: Exception) {
                    Log.e("GlThread", "GL event failed", e)
                }
            }
        } catch (e: InterruptedException) {
            // ends the thread
        } finally {
            eglCore?.release()
            eglCore = null
            synchronized(Companion) { if (shared === this) shared = null }
        }
    }

    companion object {
        private const val IDLE_TIMEOUT_MS = 500L
        private var shared: GlThread? = null

        /** The running shared GL thread, or null. */
        @JvmStatic
        fun current(): GlThread? = synchronized(this) { shared?.takeIf { it.isAlive } }

        /** The shared GL thread, started if it does not run. */
        @JvmStatic
        fun obtain(): GlThread = synchronized(this) {
            shared?.takeIf { it.isAlive && it.running } ?: GlThread().also {
                shared = it
                it.start()
            }
        }
    }
}
