package egl

import android.opengl.EGL14
import android.opengl.GLES20

/** Waits until GL (and EGL's client API) has finished all submitted work. */
object EglHelper {
    @JvmStatic
    fun finish() {
        GLES20.glFinish()
        EGL14.eglWaitClient()
    }
}
