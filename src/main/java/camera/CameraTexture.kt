package camera

import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import app.render.GlTexture

/**
 * The external (OES) texture the camera preview streams into. Its [surfaceTexture] is created
 * detached, so the camera can be given it on any thread; the texture joins the GL context on first
 * use and [uploadTexture] latches the newest camera frame on the GL thread.
 */
class CameraTexture : GlTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {

    /** The stream the camera writes to ([android.hardware.Camera.setPreviewTexture]). */
    val surfaceTexture: SurfaceTexture = SurfaceTexture(false)

    private var attachedHandle = -1

    @Volatile
    private var frameAvailable = false

    /** Called (on a camera thread) whenever a new frame arrives. */
    fun setOnFrameAvailableListener(listener: (CameraTexture) -> Unit) {
        surfaceTexture.setOnFrameAvailableListener {
            frameAvailable = true
            listener(this)
        }
    }

    /** A camera frame may change with every draw. */
    override fun isDynamic(): Boolean = true

    /** Attaches the stream to this context (once per texture handle) and latches a waiting frame. */
    override fun uploadTexture(): Boolean {
        prepareTexture()
        if (attachedHandle != textureHandle) {
            if (attachedHandle != -1) surfaceTexture.detachFromGLContext()
            surfaceTexture.attachToGLContext(textureHandle)
            attachedHandle = textureHandle
        }
        if (frameAvailable) {
            frameAvailable = false
            surfaceTexture.updateTexImage()
            finishUpload()
        }
        return true
    }

    override fun onRelease() {
        if (attachedHandle != -1) {
            surfaceTexture.detachFromGLContext()
            attachedHandle = -1
        }
        super.onRelease()
    }
}
