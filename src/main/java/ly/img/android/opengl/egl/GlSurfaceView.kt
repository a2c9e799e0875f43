package ly.img.android.opengl.egl

import android.content.Context
import android.opengl.EGLSurface
import android.util.AttributeSet
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import state.events.StateHandlerProvider

/**
 * A SurfaceView whose frames are drawn on the shared [GlThread]. [render] asks for a frame (any
 * thread; requests made while one is queued are coalesced into one more frame); the frame runs
 * [onDrawGlFrame] with the GL context current on the view's window surface, or offscreen while the
 * view has no valid surface yet (the frame still runs, so the render chain keeps its state, but
 * nothing reaches the screen).
 */
open class GlSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : SurfaceView(context, attrs, defStyle), StateHandlerProvider {

    /** The layout preview has no editor context, so it gets its own handler. */
    final override val stateHandler: StateHandler = if (isInEditMode) {
        StateHandler(context)
    } else {
        StateHandler.findInViewContext(context)
    }

    protected val showState: EditorShowState = stateHandler.getStateModel(EditorShowState::class.java)

    private var uiDensityValue: Float = resources.displayMetrics.density

    /** The display density used for UI drawing. */
    protected val uiDensity: Float
        get() = uiDensityValue

    fun setUiDensity(density: Float) {
        uiDensityValue = density
    }

    private val frameQueued = AtomicBoolean(false)
    private val framePending = AtomicBoolean(false)

    @Volatile
    private var forceNext = false

    /** Set once the view leaves its window: a closed editor asks for no more frames. */
    @Volatile
    private var detached = false

    /** The window surface made for [surfaceSource], on the GL thread's context. */
    private var windowSurface: EGLSurface? = null
    private var surfaceSource: Surface? = null
    private var surfaceCore: EglCore? = null

    /** Set when the holder's surface is destroyed or created, so the window surface is made again. */
    private val surfaceStale = AtomicBoolean(false)

    init {
        holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                surfaceStale.set(true)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                surfaceStale.set(true)
            }
        })
    }

    /**
     * Asks for a frame. force: the whole content must be drawn again (e.g. a new surface), not
     * only what changed.
     */
    open fun render(force: Boolean) {
        if (detached) return
        if (force) forceNext = true
        if (frameQueued.compareAndSet(false, true)) {
            GlThread.obtain().queueEvent(frameTask)
        } else {
            framePending.set(true)
        }
    }

    private val frameTask = Runnable {
        frameQueued.set(false)
        val forced = forceNext
        forceNext = false
        val onScreen = makeWindowCurrent()
        try {
            onDrawGlFrame(forced)
            if (onScreen) windowSurface?.let { surfaceCore?.swapBuffers(it) }
        } finally {
            if (onScreen) GlThread.current()?.eglCore?.makeCurrentOffscreen()
        }
        if (framePending.compareAndSet(true, false)) render(false)
    }

    /** Makes the context current on the view's surface; false if the view has none (offscreen). */
    private fun makeWindowCurrent(): Boolean {
        val core = (Thread.currentThread() as? GlThread)?.eglCore ?: return false
        val surface = holder.surface
        if (surface == null || !surface.isValid) {
            releaseWindowSurface()
            return false
        }
        if (surfaceStale.getAndSet(false) || surfaceCore !== core || surfaceSource !== surface || windowSurface == null) {
            releaseWindowSurface()
            windowSurface = try {
                core.createWindowSurface(surface)
            } catch (e: RuntimeException) {
                null
            }
            surfaceSource = surface
            surfaceCore = core
        }
        return windowSurface?.let { core.makeCurrent(it) } ?: false
    }

    private fun releaseWindowSurface() {
        surfaceCore?.takeIf { !it.isReleased }?.releaseSurface(windowSurface)
        windowSurface = null
        surfaceSource = null
        surfaceCore = null
    }

    /**
     * Draws a frame; runs on the GL thread with the context current (on screen or offscreen).
     *
     * @param forced the whole content must be drawn again.
     */
    protected open fun onDrawGlFrame(forced: Boolean) {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        detached = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        detached = true
        GlThread.current()?.queueEvent(Runnable { releaseWindowSurface() })
    }
}
