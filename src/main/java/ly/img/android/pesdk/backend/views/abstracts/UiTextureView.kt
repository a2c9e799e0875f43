/*
 * Draws through a GlRenderer bound to this TextureView, with all GL work run on a render thread.
 * Two atomic flags merge requests: requestUpdate queues drawTask at most once, and a request made
 * while one is queued sets updatePending so drawTask queues one more when it finishes. drawTask
 * makes the context current, runs every LazySetup initializer before drawContent when setup is
 * pending, and requeues itself until drawContent returns true, then calls onGlReady and swaps
 * buffers. Attaching requests an update; detaching releases the renderer on the render thread.
 */
package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.reflect.KProperty
import ly.img.android.opengl.egl.GlRenderer
import ly.img.android.opengl.egl.RenderThread
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import state.events.StateHandlerProvider

abstract class UiTextureView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) : TextureView(context, attrs, defStyle), StateHandlerProvider {
    final override val stateHandler = if (isInEditMode) {
        StateHandler(context)
    } else try {
        StateHandler.findInViewContext(context)
    } catch (e: StateHandler.StateManagerException) {
        // Outside edit mode, a lookup failure becomes a RuntimeException, so construction fails.
        throw RuntimeException("This view need an ImgLyActivity")
    }

    protected var uiDensity: Float = resources.displayMetrics.density
    protected var showState: EditorShowState = stateHandler.getStateModel(EditorShowState::class.java)

    @Suppress("LeakingThis")
    private val renderer = GlRenderer().apply { setTextureView(this@UiTextureView) }

    private var cachedThread: RenderThread? = null

    /**
     * If the cached thread has died, a new one is fetched and both flags are set again, so the
     * initializers and drawContent run again on that thread.
     */
    private val thread: RenderThread
        get() {
            var thread: RenderThread? = cachedThread
            if (thread != null && !thread.isAlive) {
                thread = null
            }
            return thread ?: run {
                setupPending = true
                needsUpdate = true
                ThreadUtils.getRenderThread().also { cachedThread = it }
            }
        }

    private var needsUpdate: Boolean = true

    private var setupPending: Boolean = true

    protected fun finalize() {
        renderer.setTextureView(null)
    }

    /**
     * Clearing both flags first makes the following request queue a draw even when updateQueued
     * was still set.
     */
    fun resetAsync() {
        post {
            updateQueued.set(false)
            updatePending.set(false)
            requestUpdate()
        }
    }

    abstract fun drawContent(): Boolean

    /**
     * Called on the render thread after a successful [drawContent], before the frame is finished.
     */
    abstract fun onGlReady()


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onStateHandlerAttached(stateHandler)
        attached = true
        stateHandler.registerListener(this)
    }

    protected open fun onStateHandlerAttached(stateHandler: StateHandler) {
        requestUpdate()
    }

    protected open fun onStateHandlerDetached(stateHandler: StateHandler) {

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
        stateHandler.unregisterListener(this)
        thread.queueEvent {
            renderer.release()
        }
        onStateHandlerDetached(stateHandler)
    }

    /**
     * Returns true once drawContent has succeeded; on false, needsUpdate stays set and the next
     * drawTask calls drawContent again without rerunning the initializers.
     */
    private fun runSetupIfNeeded(): Boolean {
        if (needsUpdate) {
            if (setupPending) {
                setupPending = false
                setupInitializers.forEach {
                    it.initialize()
                }
            }
            val drawToTexture = drawContent()
            needsUpdate = !drawToTexture
        }
        return !needsUpdate
    }

    private val drawTask = Runnable {
        if (updateQueued.compareAndSet(true, false)) {
            val isGlReady = renderer.makeCurrent()
            if (isGlReady) {
                if (runSetupIfNeeded()) {
                    onGlReady()
                    renderer.swapBuffers()
                    renderer.doneCurrent()
                    // A pending request is used up here and becomes one more queued draw; with
                    // none pending the task ends.
                    if (!updatePending.compareAndSet(true, false)) {
                        return@Runnable
                    }
                }
            } else if (!attached) {
                return@Runnable
            }
            requestUpdate()
        }
    }


    private val setupInitializers = arrayListOf<LazySetup<Any>>()

    /**
     * Use this to delegate setup code to the start of [drawContent]
     */
    inner class LazySetup<T : Any>(private val initializer: () -> T) {
        // Holds the marker until initialize runs, and is replaced each time setup is pending in
        // runSetupIfNeeded.
        private var currentValue: Any? = UninitializedMarker

        init {
            @Suppress("UNCHECKED_CAST")
            setupInitializers.add(this as LazySetup<Any>)
        }

        @Suppress("UNCHECKED_CAST")
        val value: T
            get() = currentValue as T

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return value
        }

        internal fun initialize() {
            currentValue = initializer()
        }

        override fun toString(): String {
            return value.toString()
        }
    }

    var attached = false
    private val updateQueued = AtomicBoolean(false)
    private val updatePending = AtomicBoolean(false)
    /**
     * Only the caller that flips updateQueued from false to true queues drawTask; any other caller
     * just marks an update as pending.
     */
    fun requestUpdate() {
        if (updateQueued.compareAndSet(false, true)) {
            thread.queueEvent(drawTask)
        } else {
            updatePending.set(true)
        }
    }

    private object UninitializedMarker
}
