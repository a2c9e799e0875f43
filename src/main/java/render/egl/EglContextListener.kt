/*
 * Callback that is handed an EGL context once it is ready.
 */
package render.egl

import javax.microedition.khronos.egl.EGLContext

interface EglContextListener {
    fun onContextReady(context: EGLContext)
}
