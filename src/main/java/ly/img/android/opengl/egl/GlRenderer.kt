package ly.img.android.opengl.egl

import android.opengl.EGLSurface
import android.view.TextureView
import java.lang.ref.WeakReference

/**
 * Renders into a [TextureView]: an EGL context plus a window surface made from the view's
 * SurfaceTexture. All calls happen on the render thread.
 */
class GlRenderer {
    private var viewRef: WeakReference<TextureView>? = null
    private var core: EglCore? = null
    private var surface: EGLSurface? = null
    private var surfaceSource: Any? = null

    fun setTextureView(view: TextureView?) {
        viewRef = view?.let { WeakReference(it) }
    }

    /** False while the view has no surface yet (or EGL fails); the caller retries later. */
    fun makeCurrent(): Boolean {
        val texture = viewRef?.get()?.surfaceTexture ?: return false
        val egl = core ?: try {
            EglCore().also { core = it }
        } catch (e: RuntimeException) {
            return false
        }
        if (surface == null || surfaceSource !== texture) {
            egl.releaseSurface(surface)
            surface = egl.createWindowSurface(texture)
            surfaceSource = texture
        }
        return egl.makeCurrent(surface)
    }

    fun swapBuffers() {
        val s = surface ?: return
        core?.swapBuffers(s)
    }

    fun doneCurrent() {
        core?.doneCurrent()
    }

    fun release() {
        core?.let {
            it.releaseSurface(surface)
            it.release()
        }
        surface = null
        surfaceSource = null
        core = null
    }
}
