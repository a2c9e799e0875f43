package ly.img.android.opengl.canvas

import android.opengl.GLES20
import ly.img.android.opengl.egl.GlThread
import java.util.Collections
import java.util.WeakHashMap
import kotlin.reflect.KProperty

/**
 * Base of everything that owns GL resources (textures, buffers, programs, operations).
 *
 * Each instance registers (weakly) with the GL context scope that is current on the creating
 * thread. When that context is lost, every object of the scope gets [onRelease]; when the owner
 * creates a new context, the released objects move to the new scope and get [onRebound], so that
 * they can redo their setup lazily.
 */
abstract class GlObject {

    @Volatile
    private var scope: GlContextScope = GlContextScope.current()

    init {
        scope.add(this)
    }

    /** Called on the GL thread when the GL context of this object is gone or released. */
    open fun onRelease() = Unit

    /** Called when the object is bound to a newly created GL context. */
    open fun onRebound() = Unit

    /** Frees the GL resources of this object now; it re-creates them lazily when used again. */
    fun releaseGlContext() {
        onRelease()
    }

    internal fun moveTo(newScope: GlContextScope) {
        scope = newScope
        newScope.add(this)
    }

    /** The EGL configuration a surface holder renders with. */
    class RenderConfig(
        @JvmField val glesVersion: Int = 2,
        @JvmField val alpha: Boolean = true,
        @JvmField val depth: Boolean = false,
    )

    /**
     * One GL context: the objects created while it was current. Scopes are made current per thread
     * by the GL threads ([GlThread], [ly.img.android.opengl.egl.RenderThread]).
     */
    class GlContextScope internal constructor(val name: String) {
        private val objects: MutableSet<GlObject> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

        @Volatile
        var isReleased = false
            private set

        internal fun add(obj: GlObject) {
            objects.add(obj)
        }

        private fun snapshot(): List<GlObject> = synchronized(objects) { objects.toList() }

        /** The context is gone: every object releases its GL state. */
        fun releaseAll() {
            isReleased = true
            snapshot().forEach { it.onRelease() }
        }

        /** A new context replaces this released one: its objects move there and are rebound. */
        fun handOver(to: GlContextScope) {
            val list = synchronized(objects) { objects.toList().also { objects.clear() } }
            list.forEach {
                it.moveTo(to)
                it.onRebound()
            }
        }

        companion object {
            /** Objects created outside any GL thread wait here for the first context. */
            private val detached = GlContextScope("detached")
            private val threadScope = ThreadLocal<GlContextScope?>()

            @JvmStatic
            fun current(): GlContextScope = threadScope.get() ?: detached

            /**
             * Makes [scope] current on this thread. Objects created before any context existed
             * join it, so they take part in later release/rebound cycles.
             */
            @JvmStatic
            fun makeCurrent(scope: GlContextScope?) {
                threadScope.set(scope)
                if (scope != null && scope !== detached) {
                    val list = synchronized(detached.objects) { detached.objects.toList().also { detached.objects.clear() } }
                    list.forEach { it.moveTo(scope) }
                }
            }
        }
    }

    /**
     * A value that lives as long as the GL context: it is created on first read in the context and
     * created again after the context was lost (the old value is released first).
     */
    class GlGarbageMan<T : Any>(private val init: () -> T) : GlObject() {
        private var value: T? = null

        fun get(): T = value ?: init().also { value = it }

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T = get()

        override fun onRelease() {
            (value as? GlObject)?.releaseGlContext()
            value = null
        }
    }

    /**
     * A settable value bound to the GL context. After the context was lost it falls back to the
     * initial value (an old GL object value is released).
     */
    class Holder<T>(private val init: () -> T) : GlObject() {
        private var initialized = false
        private var value: T? = null

        fun get(): T {
            if (!initialized) {
                value = init()
                initialized = true
            }
            @Suppress("UNCHECKED_CAST")
            return value as T
        }

        fun set(newValue: T) {
            value = newValue
            initialized = true
        }

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T = get()

        operator fun setValue(thisRef: Any?, property: KProperty<*>, newValue: T) = set(newValue)

        override fun onRelease() {
            (value as? GlObject)?.releaseGlContext()
            initialized = false
            value = null
        }
    }

    /** Lazy GL-context values, e.g. `by GlObjectScope.GlGarbageMan { GlRect() }`. */
    object GlObjectScope {
        @Suppress("FunctionName")
        fun <T : Any> GlGarbageMan(init: () -> T): GlObject.GlGarbageMan<T> = GlObject.GlGarbageMan(init)
    }

    companion object {
        /** Runs [block] on the shared GL thread, starting it (with its own context) if needed. */
        @JvmStatic
        fun queueEvent(block: () -> Unit) {
            GlThread.obtain().queueEvent(Runnable(block))
        }

        /** True if a GL error is pending; reading it clears it. */
        @JvmStatic
        fun hasGlError(): Boolean = GLES20.glGetError() != GLES20.GL_NO_ERROR
    }
}
