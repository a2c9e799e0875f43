package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import app.geometry.MultiRect
import app.render.GlTexture
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.GlViewport
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.pesdk.backend.model.state.EditorShowState
import requests.CachedRequest
import requests.RenderRequest

/**
 * The last operation of the preview chain: asks the chain for the image at the resolution of the
 * stage (a preview, interactive request) and draws it to the screen (frame buffer 0) where the
 * canvas transformation of [EditorShowState] places it. It is dirty on every
 * "EditorShowState.PREVIEW_DIRTY" (registry RoxScreenOperationCalls) and never caches: each render draws the screen.
 */
class RoxScreenOperation : RoxGlOperation() {

  private val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }

  private val screenShape by SetupInit { GlRect() }
  private val drawProgram by SetupInit { GlProgramShapeDraw() }

  /** The background shown around the image (opaque black). */
  var backgroundColor = 0xFF000000.toInt()

  init {
    setCanCache(false)
  }

  override fun getEstimatedMemoryConsumptionFactor(): Float = 1f

  override fun doOperation(requested: RenderRequest): GlTexture? {
    val viewWidth = showState.viewportWidth
    val viewHeight = showState.viewportHeight
    if (viewWidth <= 0 || viewHeight <= 0) {
      // Not laid out yet: nothing to show, a later render tries again.
      flagAsIncomplete()
      return null
    }

    // The image, placed on the screen by the canvas transformation.
    val region = MultiRect.obtainCopy(showState.imageRectF)
    val matrix = showState.canvasMatrix
    val onScreen = MultiRect.obtainCopy(region)
    matrix.mapRect(onScreen)

    // One output pixel per screen pixel the image covers.
    val scale = Math.max(region.width() / Math.max(1f, onScreen.width()), region.height() / Math.max(1f, onScreen.height()))
    val request = CachedRequest.obtain(requested)
    request.setPreviewMode(true)
    request.setInteractive(true)
    request.setRegion(region)
    request.setScale(if (scale > 0f) scale else 1f)
    val texture = requestSourceAsTextureOrNull(request)
    request.recycle()

    GlViewport.bind(0, viewWidth, viewHeight)
    GLES20.glClearColor(
        (backgroundColor shr 16 and 0xFF) / 255f,
        (backgroundColor shr 8 and 0xFF) / 255f,
        (backgroundColor and 0xFF) / 255f,
        (backgroundColor ushr 24) / 255f)
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
    if (texture != null) {
      screenShape.setShape(onScreen)
      screenShape.enable(drawProgram)
      drawProgram.setTexture(texture)
      screenShape.draw()
      screenShape.disable()
      showState.markPreviewRendered()
    } else {
      flagAsIncomplete()
    }

    matrix.releaseToPool()
    onScreen.releaseToPool()
    region.releaseToPool()
    return texture
  }
}
