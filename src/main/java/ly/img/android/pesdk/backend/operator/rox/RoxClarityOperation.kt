/*
 * Applies a clarity effect, driven by the clarity value in ColorAdjustmentSettings, to a render
 * request's source texture. A clarity of exactly zero returns the source unchanged. Any other
 * value, negative included, draws the source through ClarityProgram into an owned frame texture.
 * The draw gets a one-pixel texel size from the request's dimensions and a color matrix scaled by
 * clarity.
 */
package ly.img.android.pesdk.backend.operator.rox

import adjustments.ClarityProgram
import android.graphics.ColorMatrix
import javax.microedition.khronos.opengles.GL10
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.utils.ColorMatrixUtils
import requests.CachedRequest
import requests.RenderRequest
import app.render.FrameTexture
import app.render.GlTexture

class RoxClarityOperation : RoxGlOperation() {

  override fun getEstimatedMemoryConsumptionFactor() = memoryFactor
  private val memoryFactor = 1f
  private val clarityProgram by SetupInit { ClarityProgram() }

  private val frameBufferTexture by SetupInit {
    FrameTexture().apply {
      setFilter(GL10.GL_LINEAR)
    }
  }

  private val settings by lazy {
    stateHandler.getState(ColorAdjustmentSettings::class.java)
  }

  private val colorMatrix = ColorMatrix()

  override fun doOperation(requested: RenderRequest): GlTexture {
    val cachedRequest = CachedRequest.obtain(requested)

    val src = cachedRequest.requestSourceAsTexture()
    cachedRequest.release()

    val returnTexture = if (settings.clarity == 0f) {
      src
    } else {
      frameBufferTexture.setSource(src)

      try {
        frameBufferTexture.begin(true, 0)

        // Read once, so the uniform and both matrix factors come from the same value.
        val tmpClarity = settings.clarity

        clarityProgram.apply {
          begin()

          inputTexture = src
          // Texel size is one pixel in texture coordinates; a 1000x500 request gives 0.001 and
          // 0.002.
          setTexelSize(1f / requested.width, 1f / requested.height)
          clarity = tmpClarity

          // The qualified this selects the operation's reused matrix, not the program's
          // colorMatrix property. For clarity 0.5 it desaturates by 0.15 and raises contrast by
          // 0.05.
          this@RoxClarityOperation.colorMatrix.apply {
            reset()

            postConcat(ColorMatrixUtils.saturationMatrix(-0.3f * tmpClarity))
            postConcat(ColorMatrixUtils.contrastMatrix(tmpClarity * 0.1f))
          }.let { colorMatrix = it }

          end()
        }
      } catch (e: Exception) {
        // Errors are printed only; the frame texture is returned even if drawing stopped early.
        e.printStackTrace()
      } finally {
        frameBufferTexture.finish()
      }

      frameBufferTexture
    }

    return returnTexture
  }

  override fun flagAsDirty() {
    super.flagAsDirty()
  }
}
