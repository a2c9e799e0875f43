/*
 * Tints the previous operation's texture with the filter chosen in FilterSettings, drawing into
 * one frame buffer. doOperation fetches the source, returns it untouched when isEffective is
 * false, and otherwise runs the LUT program or the gradient program. The LUT table texture is
 * uploaded only when the filter differs from uploadedLut, and glSetup clears that field.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import app.render.FrameTexture
import app.render.GlTexture
import app.render.GlTextureBuffer
import filterprogram.GradientProgram
import filterprogram.LutProgram
import filters.FilterAsset
import filters.GradientFilterModel
import filters.LutFilterModel
import ly.img.android.pesdk.backend.model.state.FilterSettings
import requests.CachedRequest
import requests.RenderRequest

/**
 * Applies the filter of [FilterSettings] at its intensity: a colour lookup table (LUT) or a
 * duotone gradient. With no filter (or intensity 0) the source passes through without a pass.
 */
class RoxFilterOperation : RoxGlOperation() {
  override fun getEstimatedMemoryConsumptionFactor() = 1f

  private val lutProgram by SetupInit { LutProgram() }
  private val gradientProgram by SetupInit { GradientProgram() }
  private val lutTexture by SetupInit {
    GlTextureBuffer().apply { setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE) }
  }
  private val frameBufferTexture by SetupInit {
    FrameTexture().apply { setParameters(minFilter = GLES20.GL_LINEAR, wrapMode = GLES20.GL_CLAMP_TO_EDGE) }
  }

  private val filterSettings by lazy { stateHandler.getStateModel(FilterSettings::class.java) }

  /** The LUT filter whose table is in [lutTexture]; null after a context loss. */
  private var uploadedLut: LutFilterModel? = null

  override fun glSetup(): Boolean {
    // Clearing the uploaded filter here makes the next LUT render upload its bitmap again, even if
    // the filter has not changed.
    uploadedLut = null
    return true
  }

  override fun doOperation(requested: RenderRequest): GlTexture {
    // The request is recycled as soon as the source texture is obtained, so only the texture is
    // used after this block.
    val source = CachedRequest.obtain(requested).let {
      val texture = requestSourceAsTexture(it)
      it.recycle()
      texture
    }

    val filter = filterSettings.getFilter()
    val intensity = filterSettings.getIntensity()
    if (!isEffective(filter, intensity)) return source

    frameBufferTexture.setSource(source)
    try {
      frameBufferTexture.begin(true, 0)
      when (filter) {
        is LutFilterModel -> {
          // Only one table is kept, so switching from LUT A to B and back to A uploads three
          // times.
          if (uploadedLut != filter) {
            lutTexture.setBitmap(filter.lutBitmap)
            uploadedLut = filter
          }
          lutProgram.apply {
            begin()
            inputTexture = source
            // The name is qualified because inside apply the bare name lutTexture is the program's
            // own property.
            lutTexture = this@RoxFilterOperation.lutTexture
            lutSize = filter.lutSize
            lutOffset = filter.lutOffset
            lutScale = filter.lutScale
            this.intensity = intensity
            end()
          }
        }
        is GradientFilterModel -> gradientProgram.apply {
          begin()
          inputTexture = source
          firstColor = filter.firstColor
          secondColor = filter.secondColor
          setOffset(0f)
          this.intensity = intensity
          end()
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      // finish runs in finally, so the frame buffer is closed even when drawing throws.
      frameBufferTexture.finish()
    }
    return frameBufferTexture
  }

  /**
   * For example, a LUT filter at intensity 0.5 is effective, while any other FilterAsset type, or
   * intensity 0, is not.
   */
  companion object {
    /** True if [filter] changes the image at [intensity]: a LUT or duotone filter above 0. */
    @JvmStatic
    fun isEffective(filter: FilterAsset, intensity: Float) =
      intensity > 0f && (filter is LutFilterModel || filter is GradientFilterModel)
  }
}
