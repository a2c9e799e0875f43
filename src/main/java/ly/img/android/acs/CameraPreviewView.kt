package ly.img.android.acs

import android.content.Context
import android.opengl.GLES20
import android.util.AttributeSet
import camera.CameraTexture
import ly.img.android.opengl.egl.GlSurfaceView
import ly.img.android.pesdk.backend.operator.preview.GlCameraDrawOperation
import ly.img.android.pesdk.backend.operator.preview.GlCameraInputCorrectionOperation
import ly.img.android.pesdk.backend.operator.preview.GlFilterOperation
import ly.img.android.pesdk.backend.operator.preview.PreviewOperationChain

/**
 * Shows the live camera picture: each camera frame runs through the preview chain (turned upright
 * and fitted to the view, filtered with the current FilterSettings, drawn to the screen). The chain
 * is built for the view's size and the open camera, and built again when either changes.
 */
class CameraPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : GlSurfaceView(context, attrs, defStyle) {

    private val cameraTexture: CameraTexture by lazy {
        CameraTexture().apply { setOnFrameAvailableListener { render(false) } }
    }

    private var chain: PreviewOperationChain? = null
    private var chainWidth = 0
    private var chainHeight = 0
    private var chainSource: ImageSource2? = null

    /** Streams the camera's preview into this view. */
    fun startPreview(source: ImageSource2) {
        source.startPreview(cameraTexture)
        render(true)
    }

    /** Draws the newest frame; nothing while no camera streams or the view has no size. */
    override fun onDrawGlFrame(forced: Boolean) {
        val source = ImageSource2.getInstance() ?: return
        if (source.sourceInfo == null || width <= 0 || height <= 0) return
        val current = chain?.takeIf { chainSource === source && chainWidth == width && chainHeight == height }
            ?: PreviewOperationChain(stateHandler, width, height).apply {
                setOperations(
                    GlCameraInputCorrectionOperation::class.java,
                    GlFilterOperation::class.java,
                    GlCameraDrawOperation::class.java
                )
                chain = this
                chainSource = source
                chainWidth = width
                chainHeight = height
            }
        GLES20.glViewport(0, 0, width, height)
        current.renderOperations(cameraTexture, true)
    }
}
