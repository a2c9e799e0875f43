package audio.transcode

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.view.Surface

/**
 * The encoder's input [surface] as an EGL window surface of the GL context current on the calling
 * thread: what is drawn while it is current goes to the encoder on [swapBuffers], stamped with
 * [setPresentationTime].
 *
 * Host part: the surface and EGL belong to the device's GPU. On the JVM (Robolectric) EGL is the
 * GPU stand-in of the tests and MediaCodec hands out no real input surface, so these calls succeed
 * or fail without pixels ever reaching an encoder.
 */
class EglWindowSurface(private var surface: Surface?) {
    private val display = EGL14.eglGetCurrentDisplay()
    private val context = EGL14.eglGetCurrentContext()
    private var eglSurface: EGLSurface? = createSurface()

    private var previousDraw: EGLSurface? = null
    private var previousRead: EGLSurface? = null

    private fun currentConfig(): EGLConfig? {
        val id = IntArray(1)
        if (!EGL14.eglQueryContext(display, context, EGL14.EGL_CONFIG_ID, id, 0)) return null
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        val found = EGL14.eglChooseConfig(display, intArrayOf(EGL14.EGL_CONFIG_ID, id[0], EGL14.EGL_NONE), 0, configs, 0, 1, count, 0)
        return if (found && count[0] > 0) configs[0] else null
    }

    private fun createSurface(): EGLSurface? {
        val target = surface ?: return null
        if (display == null || context == null || context == EGL14.EGL_NO_CONTEXT) return null
        val config = currentConfig() ?: return null
        return EGL14.eglCreateWindowSurface(display, config, target, intArrayOf(EGL14.EGL_NONE), 0)
            ?.takeIf { it != EGL14.EGL_NO_SURFACE }
    }

    /** Makes the encoder surface current; [flush] gives the surfaces current before back. */
    fun makeCurrent(): Boolean {
        val target = eglSurface ?: return false
        previousDraw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW)
        previousRead = EGL14.eglGetCurrentSurface(EGL14.EGL_READ)
        return EGL14.eglMakeCurrent(display, target, target, context)
    }

    /** Sends the frame drawn since [makeCurrent] to the encoder. */
    fun swapBuffers(): Boolean = eglSurface?.let { EGL14.eglSwapBuffers(display, it) } ?: false

    /** Stamps the next frame with [timeNs] (nanoseconds). */
    fun setPresentationTime(timeNs: Long) {
        eglSurface?.let { EGLExt.eglPresentationTimeANDROID(display, it, timeNs) }
    }

    /** Finishes the pending GL commands and makes the surfaces current before [makeCurrent] current again. */
    fun flush() {
        GLES20.glFlush()
        val draw = previousDraw
        val read = previousRead
        if (draw != null && read != null) {
            EGL14.eglMakeCurrent(display, draw, read, context)
        }
        previousDraw = null
        previousRead = null
    }

    fun release() {
        val target = eglSurface
        if (target != null) {
            if (EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW) == target) flush()
            EGL14.eglDestroySurface(display, target)
        }
        eglSurface = null
        surface?.release()
        surface = null
    }
}
