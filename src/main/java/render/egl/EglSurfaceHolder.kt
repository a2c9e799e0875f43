/*
 * Contract for an EGL surface: it exposes its context and render config, draws or binds GlObject
 * canvases, and registers context listeners.
 */
package render.egl

import javax.microedition.khronos.egl.EGLContext

import ly.img.android.opengl.canvas.GlObject

interface EglSurfaceHolder {
    fun addListener(listener: EglContextListener)
    fun drawFrame(canvas: GlObject, prepare: Boolean)
    fun getContext(): EGLContext
    fun isAvailable(): Boolean
    fun bindCanvas(canvas: GlObject)
    val renderConfig: GlObject.RenderConfig
}
