/*
 * Throttles redraw requests of a GL-backed layer and holds setup initializers for subclasses. The
 * first render call marks the layer busy, invalidates the UI overlay and preview, and posts
 * postIdle to the main thread. Further calls made before that task runs only set a pending flag,
 * which postIdle turns into one extra render. SetupInit delegates add themselves to setupBlocks,
 * and subclass draw paths run them before glSetup.
 */
package ly.img.android.pesdk.backend.layer.base

import android.content.res.Resources
import app.context.AppContextHolder
import app.geometry.PooledMatrix
import kotlin.reflect.KProperty
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TouchEvent

abstract class GlLayerBase(stateHandler: StateHandler) : LayerBase(stateHandler) {

    /**
     * Set by render while a cycle is pending, so several calls in that window collapse into one
     * replay.
     */
    @Volatile
    private var hasBusyRedrawRequest = false
    protected var imageToScreenUITransformation: PooledMatrix = showState.canvasMatrix
    protected val isHeadlessRenderer by lazy { showState.view == null }

    @Volatile
    private var renderIdle = true
    private val postIdle = object : ThreadUtils.RunnableTask() {
        override fun run() {
            // Resetting idle and taking the pending flag under the same lock as render keeps a
            // request from slipping in between them; the replayed render runs outside the lock.
            val replay = synchronized(this@GlLayerBase) {
                renderIdle = true
                val pending = hasBusyRedrawRequest
                hasBusyRedrawRequest = false
                pending
            }
            if (replay) {
                render()
            }
        }
    }

    object UninitializedMarker
    protected val setupBlocks = mutableListOf<SetupInit<*>>()

    /**
     * Sets up the GL resources of this layer. Returns true if the setup is done.
     */
    abstract fun glSetup(): Boolean

    override fun onMotionEvent(event: TouchEvent) {}

    override fun doRespondOnClick(event: TouchEvent) = false

    override fun isSelectable() = true

    /**
     * Copies the matrix obtained from showState into the held transformation, then returns the
     * obtained matrix to the pool.
     */
    open fun onWorldTransformationChanged(showState: EditorShowState) {
        showState.canvasMatrix.also {
            imageToScreenUITransformation.set(it)
            it.releaseToPool()
        }
    }

    open fun render() {
        val start = synchronized(this) {
            if (renderIdle) {
                renderIdle = false
                true
            } else {
                hasBusyRedrawRequest = true
                false
            }
        }
        if (start) {
            if (getWillDrawUi()) postInvalidateUi()
            showState.notifyPreviewDirty()
            ThreadUtils.postToMainThread(postIdle)
        }
    }

    /**
     * Until runInitializer is called, value holds UninitializedMarker; each later call replaces it
     * with a fresh result of the initializer.
     */
    inner class SetupInit<T : Any>(private val initializer: () -> T) {
        private var value: Any? = UninitializedMarker
        init {
            setupBlocks.add(this)
        }

        @Suppress("UNCHECKED_CAST")
        fun requireValue(): T {
            return value as T
        }
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return requireValue()
        }

        fun runInitializer() {
            value = initializer()
        }

        override fun toString(): String = requireValue().toString()
    }

    val resources: Resources
        get() = AppContextHolder.getAppResources()
}
