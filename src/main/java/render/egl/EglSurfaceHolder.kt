package render.egl

import javax.microedition.khronos.egl.EGLContext

import ly.img.android.opengl.canvas.h_2

/**
 * Surface holder exposing its EGLContext; context listeners register through addListener.
 */
interface EglSurfaceHolder {
    fun addListener(listener: EglContextListener)
    fun drawFrame(canvas: h_2, prepare: Boolean)
    fun getContext(): EGLContext
    fun isAvailable(): Boolean
    fun bindCanvas(canvas: h_2)
    val renderConfig: h_2.c_2
}
