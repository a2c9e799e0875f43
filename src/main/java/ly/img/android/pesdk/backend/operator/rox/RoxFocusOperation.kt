/*
 * Blurs the previous operation's texture with the program picked by the focus mode, in two passes:
 * the source into horizontalPass, then horizontalPass into verticalPass. The blur radius, centre
 * and radii are turned from relative FocusSettings values into image pixels using the image rect
 * of EditorShowState, and the radius is scaled to the request's output pixels. A pass that throws
 * is printed and still finished, and the second pass runs anyway.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import app.render.FrameTexture
import app.render.GlTexture
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings.FocusMode
import requests.CachedRequest
import requests.RenderRequest
import shaders.FocusBlurProgram
import shaders.GaussianBlurProgram
import shaders.LinearBlurProgram
import shaders.MirroredBlurProgram
import shaders.RadialBlurProgram
import kotlin.math.min

/**
 * The focus (tilt-shift) blur of [FocusSettings]: radial, linear, mirrored or an even gaussian
 * blur, in two passes (horizontal, vertical). The focus point is relative to the image size, the
 * radii to its shorter side; the intensity scales the blur. With no focus mode (or intensity 0)
 * the source passes through.
 */
class RoxFocusOperation : RoxGlOperation() {
  override fun getEstimatedMemoryConsumptionFactor() = 2f

  private val radialProgram by SetupInit { RadialBlurProgram() }
  private val linearProgram by SetupInit { LinearBlurProgram() }
  private val mirroredProgram by SetupInit { MirroredBlurProgram() }
  private val gaussianProgram by SetupInit { GaussianBlurProgram() }
  /**
   * Two buffers are needed because the second pass reads the first pass's output.
   */
  private val horizontalPass by SetupInit { newFrameBuffer() }
  private val verticalPass by SetupInit { newFrameBuffer() }

  private val focusSettings by lazy { stateHandler.getStateModel(FocusSettings::class.java) }
  private val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }

  private fun newFrameBuffer() = FrameTexture().apply {
    setParameters(minFilter = GLES20.GL_LINEAR, wrapMode = GLES20.GL_CLAMP_TO_EDGE)
  }

  /**
   * The when covers every FocusMode, so a new mode must be mapped here. NO_FOCUS yields null, and
   * then the source passes through.
   */
  private fun programFor(mode: FocusMode): FocusBlurProgram? = when (mode) {
    FocusMode.NO_FOCUS -> null
    FocusMode.RADIAL -> radialProgram
    FocusMode.LINEAR -> linearProgram
    FocusMode.MIRRORED -> mirroredProgram
    FocusMode.GAUSSIAN -> gaussianProgram
  }

  override fun doOperation(requested: RenderRequest): GlTexture {
    val source = CachedRequest.obtain(requested).let {
      val texture = requestSourceAsTexture(it)
      it.recycle()
      texture
    }
    val intensity = focusSettings.intensity
    val program = programFor(focusSettings.focusMode)
    if (program == null || intensity <= 0f) return source

    val rect = requested.rect
    val image = showState.imageRect
    val imageWidth = image.width().toFloat()
    val imageHeight = image.height().toFloat()
    val minSide = min(imageWidth, imageHeight)
    // Output pixels per image pixel of the requested area.
    val scale = if (rect.width() > 0f) requested.width / rect.width() else 1f
    // Example: intensity 0.5 on a 2000x1000 image gives minSide 1000. A 1000-wide rect rendered
    // 500 wide gives scale 0.5, so the radius is 0.5 * 0.03 * 1000 * 0.5 = 7.5 output pixels.
    val blurRadius = intensity * MAX_BLUR * minSide * scale

    horizontalPass.setSource(source)
    verticalPass.setSource(source)
    val passes = arrayOf(source to horizontalPass, horizontalPass to verticalPass)
    passes.forEachIndexed { index, (input, target) ->
      try {
        target.begin(true, 0)
        program.apply {
          begin()
          inputTexture = input
          setRect(rect)
          // The step is one texel along x for the first pass and one along y for the second.
          if (index == 0) setDirection(1f / requested.width, 0f) else setDirection(0f, 1f / requested.height)
          this.blurRadius = blurRadius
          angle = Math.toRadians(focusSettings.focusAngle.toDouble()).toFloat()
          // With focusX and focusY at 0.5 on a 2000x1000 image, the centre is (1000, 500).
          setCenter((focusSettings.focusX * imageWidth).toFloat(), (focusSettings.focusY * imageHeight).toFloat())
          // Radii are relative to the shorter side, so 0.2 with minSide 1000 gives 200 pixels.
          setRadii(
            (focusSettings.getClampedFocusInnerRadius() * minSide).toFloat(),
            (focusSettings.getClampedFocusOuterRadius() * minSide).toFloat()
          )
          end()
        }
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        target.finish()
      }
    }
    return verticalPass
  }

  /**
   * At intensity 1 and scale 1, the radius is 3% of the shorter side, which is 30 pixels for a
   * side of 1000.
   */
  companion object {
    /** The blur radius at intensity 1, relative to the image's shorter side. */
    const val MAX_BLUR = 0.03f
  }
}
