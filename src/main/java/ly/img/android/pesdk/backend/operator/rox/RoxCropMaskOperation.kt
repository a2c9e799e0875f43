/*
 * Draws a crop mask over the source texture when the aspect settings call for it. doOperation
 * fetches the source through a cached request and checks the aspect and crop flags; if they don't
 * call for a mask, the source passes through. cropMask takes the center and inscribed radius from
 * the crop rect, transformed by the request's transformation, and renders CropMaskProgram into an
 * owned frame texture. It sizes the mask to that texture and uses a pooled copy of the image rect
 * from EditorShowState.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import app.geometry.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import programs.CropMaskProgram
import requests.CachedRequest
import requests.RenderRequest
import app.render.FrameTexture
import app.render.GlTexture

class RoxCropMaskOperation : RoxGlOperation() {
  override fun getEstimatedMemoryConsumptionFactor() = memoryFactor
  private val memoryFactor = 1f
  private val cropMaskProgram by SetupInit { CropMaskProgram() }

  private val transformSettings: TransformSettings by lazy {
    stateHandler.getState(TransformSettings::class.java)
  }
  private val showState: EditorShowState by lazy {
    stateHandler.getState(EditorShowState::class.java)
  }

  private val frameBufferTexture by SetupInit {
    FrameTexture().apply {
      setParameters(minFilter = GLES20.GL_LINEAR,
          wrapMode = GLES20.GL_CLAMP_TO_EDGE)
    }
  }

  override fun doOperation(requested: RenderRequest): GlTexture {
    val cachedRequest = CachedRequest.obtain(requested)
    val src = cachedRequest.requestSourceAsTexture()
    cachedRequest.release()

    // The mask is only drawn for an enabled aspect that is locked or forced by the request.
    val aspectConfig = transformSettings.aspect
    // A disabled crop suppresses the mask even when the aspect is enabled and forced.
    return if (aspectConfig.isEnabled && (aspectConfig.isLocked || requested.isForced) &&
        !transformSettings.isCropDisabled) {
      cropMask(src, requested)
    } else {
      src
    }
  }

  private fun cropMask(src: GlTexture, requested: RenderRequest): FrameTexture {
    // Transformed by the request's transformation so the crop rect shares coordinates with
    // requested.rect.
    val cropRect = transformSettings.getTransformedCropRect(requested.transformation)
    // A pooled copy keeps the program from reading the live show-state rect; it is handed back to
    // the pool after drawing.
    val imageRect = MultiRect.obtainCopy(showState.imageRectF)

    val cropX = cropRect.centerX()
    val cropY = cropRect.centerY()
    // Half the shorter side minus half a pixel; a 400x300 crop rect gives a radius of 149.5.
    val radius = minOf(cropRect.width, cropRect.height) / 2f - 0.5f

    frameBufferTexture.setSource(src)
    try {
      frameBufferTexture.begin(true, 0)
      cropMaskProgram.textureId = src.textureId
      try {
        frameBufferTexture.begin(true, 0)
        cropMaskProgram.apply {
          begin()
          // Gives the program the requested region, the image rect and the target's pixel size
          // together.
          setRect(requested.rect, imageRect, frameBufferTexture.width, frameBufferTexture.height)
          cropMaskColor = transformSettings.cropMaskColor

          setTextureSize(frameBufferTexture.width, frameBufferTexture.height)
          this.radius = radius
          opacity = 1f

          setCenter(cropX, cropY)
          inputTexture = src

          end()
        }
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        frameBufferTexture.finish()
      }
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      frameBufferTexture.finish()
    }

    // Released only after both draw blocks have finished, since setRect read this rect during
    // drawing.
    imageRect.releaseToPool()

    // The same owned texture is returned on every call, so its content is overwritten by the next
    // render.
    return frameBufferTexture
  }

  override fun flagAsDirty() {
    super.flagAsDirty()
  }

}
