/*
 * Applies color adjustments from ColorAdjustmentSettings to a render request's source texture on
 * the GPU. doOperation fetches the source through a cached request. When the settings report an
 * effect, it draws the source through AdjustProgram into an offscreen frame texture, passing
 * scalar values and a color matrix from buildColorMatrix; otherwise it returns the source texture
 * itself. The program, the frame texture and the one ColorMatrix instance belong to the operation
 * and are overwritten on every render.
 */
package ly.img.android.pesdk.backend.operator.rox

import adjustments.AdjustProgram
import android.graphics.ColorMatrix
import javax.microedition.khronos.opengles.GL10
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.utils.ColorMatrixUtils
import requests.CachedRequest
import requests.RenderRequest
import app.render.FrameTexture
import app.render.GlTexture

class RoxAdjustOperation : RoxGlOperation() {
  override fun getEstimatedMemoryConsumptionFactor() = memoryFactor
  private val memoryFactor = 1f

  private val adjustProgram by SetupInit { AdjustProgram() }
  private val frameBufferTexture by SetupInit {
    FrameTexture().apply {
      setFilter(GL10.GL_LINEAR)
    }
  }

  private val settings by lazy {
    stateHandler.getState(ColorAdjustmentSettings::class.java)
  }

  /**
   * Reused on every render; buildColorMatrix resets it first, so no earlier adjustment leaks into
   * the next frame.
   */
  private val colorMatrix = ColorMatrix()
  override fun doOperation(requested: RenderRequest): GlTexture {
    val cachedRequest = CachedRequest.obtain(requested)
    val src = cachedRequest.requestSourceAsTexture()
    // The request is released as soon as the source texture is fetched; only the texture is used
    // afterwards.
    cachedRequest.release()

    // When the settings are not effective, the upstream texture is returned as is, with no copy
    // and no draw.
    val returnTexture = if (settings.isEffective()) {
      // Adjust Effect
      frameBufferTexture.setSource(src)
      try {
        frameBufferTexture.begin(true, 0)
        adjustProgram.apply {
          begin()

          inputTexture = src

          blacks = settings.blacks
          whites = settings.whites
          temperature = settings.temperature
          gamma = settings.gamma
          shadow = settings.shadow
          highlight = settings.highlight

          colorMatrix = buildColorMatrix(settings, this@RoxAdjustOperation.colorMatrix)

          end()
        }
      } catch (e: Exception) {
        // Drawing errors are printed and not rethrown, so the frame texture is still returned
        // after finish runs.
        e.printStackTrace()
      } finally {
        frameBufferTexture.finish()
      }
      frameBufferTexture
    } else {
      src
    }

    return returnTexture
  }

  override fun flagAsDirty() {
    super.flagAsDirty()
  }

  /**
   * Starts from identity and then applies exposure, saturation, contrast and brightness in that
   * order, each one after the last. Matrices don't commute, so reordering these calls changes the
   * output colors.
   */
  fun buildColorMatrix(settings: ColorAdjustmentSettings, colorMatrix: ColorMatrix): ColorMatrix {
    colorMatrix.reset()

    val exposure = settings.exposure
    val contrast = settings.contrast
    val saturation = settings.saturation
    val brightness = settings.brightness

    colorMatrix.postConcat(ColorMatrixUtils.exposureMatrix(exposure))
    colorMatrix.postConcat(ColorMatrixUtils.saturationMatrix(saturation))
    colorMatrix.postConcat(ColorMatrixUtils.contrastMatrix(contrast))
    colorMatrix.postConcat(ColorMatrixUtils.brightnessMatrix(brightness))

    return colorMatrix
  }
}
