/*
 * Initializes the default EGL display, picks one RGBA 8-bit GLES 2 config that supports both
 * pbuffer and window surfaces, and creates a context, optionally shared with another. Each
 * instance owns its own GlContextScope, and a successful makeCurrent makes that scope current on
 * the calling thread, so GlObjects created afterwards register with it. release must run on a
 * thread that can make this context current, because it releases the scope's objects while the
 * context is still current.
 */
package ly.img.android.opengl.egl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.util.Log
import app.render.GlTexture
import ly.img.android.opengl.canvas.GlObject

/**
 * One EGL display + GLES 2 context, with a 1x1 pbuffer surface for offscreen work and optional
 * window surfaces. Creating it makes a new [GlObject.GlContextScope]; a scope of a lost context can
 * be handed over so its objects are rebound.
 */
class EglCore(sharedContext: EGLContext? = null) {
    val display: EGLDisplay
    val config: EGLConfig
    val context: EGLContext
    /**
     * The identity hash only tells scopes apart by name; objects join this scope once makeCurrent
     * succeeds.
     */
    val scope = GlObject.GlContextScope("egl-" + System.identityHashCode(this))
    private var pbuffer: EGLSurface? = null
    var isReleased = false
        private set

    init {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        // Compares against EGL_NO_DISPLAY only when that constant is non-null.
        if (display == null || (EGL14.EGL_NO_DISPLAY != null && display == EGL14.EGL_NO_DISPLAY)) throw EglException("eglGetDisplay")
        val version = IntArray(2)
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) throw EglException("eglInitialize")

        val attributes = intArrayOf(
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT or EGL14.EGL_WINDOW_BIT,
            EGL_RECORDABLE_ANDROID, 1,
            EGL14.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        // Asks for at most one config; a false return and a count of zero both throw.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] < 1) {
            throw EglException("eglChooseConfig")
        }
        config = configs[0] ?: throw EglException("eglChooseConfig")
        // Without a shared context the new context shares no GL objects.
        val share: EGLContext? = sharedContext ?: EGL14.EGL_NO_CONTEXT
        context = EGL14.eglCreateContext(
            display, config, share,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
        ) ?: throw EglException("eglCreateContext")
        if (EGL14.EGL_NO_CONTEXT != null && context == EGL14.EGL_NO_CONTEXT) throw EglException("eglCreateContext")
    }

    /** Makes the context current with its offscreen pbuffer and the scope current on this thread. */
    fun makeCurrentOffscreen(): Boolean {
        // The pbuffer is created on first use, so a core that only renders to windows never
        // allocates one.
        if (pbuffer == null || pbuffer == EGL14.EGL_NO_SURFACE) {
            pbuffer = EGL14.eglCreatePbufferSurface(display, config,
                intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE), 0)
        }
        return makeCurrent(pbuffer)
    }

    fun createWindowSurface(surface: Any): EGLSurface? =
        EGL14.eglCreateWindowSurface(display, config, surface, intArrayOf(EGL14.EGL_NONE), 0)

    fun makeCurrent(surface: EGLSurface?): Boolean {
        // Returns false without calling EGL after release or for a null surface, such as a failed
        // createWindowSurface.
        if (isReleased || surface == null) return false
        val ok = EGL14.eglMakeCurrent(display, surface, surface, context)
        if (ok) {
            // The scope switches only on success, so a failed call leaves the thread's previous
            // scope current.
            GlObject.GlContextScope.makeCurrent(scope)
            GlTexture.getMaxTextureSize()
        } else {
            Log.e(TAG, "eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()))
        }
        return ok
    }

    fun swapBuffers(surface: EGLSurface): Boolean = EGL14.eglSwapBuffers(display, surface)

    fun doneCurrent() {
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
    }

    fun releaseSurface(surface: EGLSurface?) {
        if (surface != null && surface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(display, surface)
    }

    /** Releases the GL objects of this context (on this thread, context still current) and EGL. */
    fun release() {
        // A second call does nothing.
        if (isReleased) return
        // This must run before isReleased is set, since makeCurrent refuses after that, and
        // onRelease callbacks need a current context to delete their buffers.
        makeCurrentOffscreen()
        scope.releaseAll()
        GLES20.glFinish()
        doneCurrent()
        releaseSurface(pbuffer)
        pbuffer = null
        EGL14.eglDestroyContext(display, context)
        isReleased = true
        // Later GlObjects on this thread then go to the detached scope instead of this dead one.
        GlObject.GlContextScope.makeCurrent(null)
    }

    /**
     * The message reads eglGetError when it is built, so it must be thrown right after the failing
     * call.
     */
    class EglException(call: String) : RuntimeException("$call failed: 0x" + Integer.toHexString(EGL14.eglGetError()))

    companion object {
        private const val TAG = "EglCore"
        private const val EGL_RECORDABLE_ANDROID = 0x3142
    }
}
