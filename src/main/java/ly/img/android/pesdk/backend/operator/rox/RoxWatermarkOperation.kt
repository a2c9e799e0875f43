/*
 * Composites a watermark image over the rendered source texture. doOperation first fetches the
 * source and then, when a watermark image is set, uses the transformed crop size to decide whether
 * the inner WatermarkRenderer must rescale the bitmap. The renderer runs in the background for
 * previews and inline otherwise. The renderer and doOperation share the bitmapReady,
 * bitmapLoading, lastWidth/lastHeight and imageSize fields, so the sizes must be stored before the
 * renderer runs, and the renderer clears bitmapLoading when it finishes. Until a bitmap is ready
 * the frame is flagged incomplete; after that, the placed watermark is blended over a framebuffer
 * copy of the source wherever it meets the requested chunk.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.RectF
import android.opengl.GLES20
import android.opengl.GLES20.GL_LINEAR
import edge.RectAnchor
import editor.ImageSize
import render.egl.EglSurfaceHolder
import app.geometry.MultiRect
import geometry.RecycleScope
import kotlin.math.absoluteValue
import kotlin.math.min
import kotlin.math.roundToInt
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.opengl.programs.GlProgramShapeDraw
import requests.CachedRequest
import requests.RenderRequest
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlImageTexture
import app.render.GlTexture

open class RoxWatermarkOperation : RoxGlOperation() {
  private val transformSettings: TransformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
  private val watermarkSettings: WatermarkSettings by lazy { stateHandler.getStateModel(WatermarkSettings::class.java) }
  /**
   * Set only after a bitmap has been handed to watermarkTexture; while false, doOperation flags
   * the result incomplete instead of drawing.
   */
  private var bitmapReady = false
  /**
   * Guards against starting a second renderer run while one is in flight; doOperation sets it and
   * the renderer clears it on every exit path.
   */
  private var bitmapLoading = false
  private var imageSize: ImageSize? = null
  private var needsUpdate = false
  /**
   * -1 is the "never rendered" sentinel that makes isSizeChanged return true.
   */
  private var lastWidth: Float = -1f
  private var lastHeight: Float = -1f
  private val shapeDrawProgram: GlProgramShapeDraw by GlObjectScope.GlGarbageMan { GlProgramShapeDraw() }
  private val watermarkTexture: GlImageTexture by GlObjectScope.GlGarbageMan { GlImageTexture.LINEAR() }
  private val watermarkRect: GlRect by GlObjectScope.GlGarbageMan { GlRect() }
  private val frameBufferTexture: GlFrameBufferTexture by GlObjectScope.GlGarbageMan {
    GlFrameBufferTexture().apply {
      setFilter(GL_LINEAR)
    }
  }

  private val renderer: ThreadUtils.NamedTask = WatermarkRenderer()
  /**
   * Small size changes are ignored so the bitmap is not re-rendered on every frame; only a width
   * or height difference of at least changeThreshold triggers a reload.
   */
  private fun isSizeChanged(requestRect: MultiRect) = when {
    lastWidth == -1f || lastHeight == -1f -> true
    (requestRect.width - lastWidth).absoluteValue >= changeThreshold -> true
    (requestRect.height - lastHeight).absoluteValue >= changeThreshold -> true
    else -> false
  }

  /**
   * Places the watermark relative to the shorter side of requestRect. For example, with 1000x800,
   * an inset of 0.05 and a size of 0.2, the shorter side is 800, the offset is 40 and the bound is
   * 160; TOP_LEFT then pins the rect's top-left corner at (left+40, top+40).
   */
  private fun computeWatermarkRect(requestRect: MultiRect): MultiRect {
    val size = min(requestRect.width, requestRect.height)
    val offset = size * watermarkSettings.getInset()
    val relativeHeight = watermarkSettings.getSize()
    val height = relativeHeight.toDouble() * size

    // The rect is built from the loaded image's dimensions, or the texture's when imageSize is
    // still unknown, together with a square bound of side height.
    val watermarkRect = MultiRect.generateCenteredRect(
      imageSize?.width?.toDouble() ?: watermarkTexture.getWidth().toDouble(),
      imageSize?.height?.toDouble() ?: watermarkTexture.getHeight().toDouble(),
      height, height
    )

    // CENTER leaves the anchor null and passes the request's center point.
    var anchor: RectAnchor? = null
    val x: Float
    val y: Float
    when (watermarkSettings.getPosition()) {
      WatermarkSettings.Position.CENTER -> {
        x = requestRect.centerX()
        y = requestRect.centerY()
      }
      WatermarkSettings.Position.TOP_LEFT -> {
        anchor = RectAnchor.TOP_LEFT
        x = requestRect.getLeft() + offset
        y = requestRect.getTop() + offset
      }
      WatermarkSettings.Position.TOP_RIGHT -> {
        anchor = RectAnchor.TOP_RIGHT
        x = requestRect.getRight() - offset
        y = requestRect.getTop() + offset
      }
      WatermarkSettings.Position.BOTTOM_LEFT -> {
        anchor = RectAnchor.BOTTOM_LEFT
        x = requestRect.getLeft() + offset
        y = requestRect.getBottom() - offset
      }
      WatermarkSettings.Position.BOTTOM_RIGHT -> {
        anchor = RectAnchor.BOTTOM_RIGHT
        x = requestRect.getRight() - offset
        y = requestRect.getBottom() - offset
      }
    }
    watermarkRect.offsetEdgeTo(anchor, x, y)
    return watermarkRect
  }

  /**
   * Does the update that load the buffer
   */
  inner class WatermarkRenderer : ThreadUtils.NamedTask("WatermarkRenderer${System.identityHashCode(this@RoxWatermarkOperation)}") {
    override fun run() {
      val layer = watermarkSettings.getImage()
      if (layer == null) {
        bitmapLoading = false
        return
      }
      // The layer size is cached so later runs skip re-reading it; reset and glSetup clear it.
      val imageSizeLocal = imageSize ?: layer.size.also { size ->
        imageSize = size
      }
      // Uses the sizes doOperation stored just before starting this task.
      val scale = min(lastWidth, lastHeight) * watermarkSettings.getSize()
      val aspectRatio = imageSizeLocal.getAspectRatio()
      val width: Float
      val height: Float
      // fit the bitmap into a square with the side length of scale
      when {
        // For a scale of 160, aspect 2 gives 160x80 and aspect 0.5 gives 80x160.
        aspectRatio > 1f -> {
          width = scale
          height = scale / aspectRatio
        }
        else -> {
          width = aspectRatio * scale
          height = scale
        }
      }
      // If getBitmap returns null, bitmapReady stays unchanged and only the loading flag is
      // cleared, so a later frame may retry.
      layer.getBitmap(width.roundToInt(), height.roundToInt(), true)?.also { bitmap ->
        if (Thread.currentThread() is EglSurfaceHolder) {
          watermarkTexture.setBitmap(bitmap)
        } else {
          watermarkTexture.postBitmap(bitmap)
        }
        bitmapReady = true
        flagAsDirty()
      }
      bitmapLoading = false
    }
  }

  fun requestUpdate() {
    needsUpdate = true
    flagAsDirty()
  }

  /**
   * Dropping imageSize makes the next renderer run read the layer size again.
   */
  fun reset() {
    imageSize = null
    bitmapReady = false
    requestUpdate()
  }

  fun markDirty() {
    flagAsDirty()
  }

  override fun doOperation(requested: RenderRequest): GlTexture {
    val recycler = RecycleScope.obtain()
    val sourceRequest = CachedRequest.obtain(requested)
    var resultTexture: GlTexture = requestSourceAsTexture(sourceRequest)
    sourceRequest.recycle()

    if (watermarkSettings.getImage() != null) {
      val transformedRect = transformSettings.getTransformedCropRect(requested.getTransformation())
      recycler.getTracker().track(transformedRect)
      recycler.register(transformedRect)

      val width = transformedRect.width
      val height = transformedRect.height

      // The sizes are written before the renderer runs because the renderer reads them to size the
      // bitmap.
      if (!bitmapLoading && (needsUpdate || isSizeChanged(transformedRect))) {
        // copy request values into our state holder
        bitmapLoading = true
        needsUpdate = false
        lastWidth = width
        lastHeight = height
        // Non-preview renders run synchronously so the bitmap is ready within this same call.
        if (requested.isPreviewMode()) {
          renderer.runAsync()
        } else {
          renderer.run()
        }
      }
      if (!bitmapReady) {
        flagAsIncomplete()
      } else {
        val rect = requested.getRect()
        val watermarkRect = computeWatermarkRect(transformedRect)
        recycler.getTracker().track(watermarkRect)
        recycler.register(watermarkRect)

        // Chunks the watermark does not touch return the source texture unchanged.
        if (RectF.intersects(rect, watermarkRect)) {
          this.watermarkRect.setShape(watermarkRect, chunkRect = rect)

          frameBufferTexture.setSize(resultTexture)
          val frameBuffer = frameBufferTexture
          try {
            frameBuffer.startRecord(true, 0)
            // The source image first, then the watermark blended over it.
            shapeDrawProgram.draw(resultTexture)
            GLES20.glEnable(GLES20.GL_BLEND)
            // This blend function composites premultiplied-alpha colour over what is already
            // drawn.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
            this.watermarkRect.enable(shapeDrawProgram)
            shapeDrawProgram.setUniformImage(watermarkTexture)
            this.watermarkRect.draw()
            this.watermarkRect.disable()
            GLES20.glDisable(GLES20.GL_BLEND)
          } catch (e: Exception) {
            e.printStackTrace()
          } finally {
            // stopRecord is in finally so recording always ends, even when drawing throws.
            frameBuffer.stopRecord()
          }

          resultTexture = frameBufferTexture
        }
      }
    }

    // Returns the tracked crop and watermark rects to the recycle scope.
    recycler.recycle()
    return resultTexture
  }

  override fun getEstimatedMemoryConsumptionFactor(): Float {
    return 1.5f
  }

  /**
   * Resetting the sentinels and flags forces a full reload of the bitmap for the new GL context.
   */
  override fun glSetup(): Boolean {
    bitmapReady = false
    bitmapLoading = false
    lastHeight = -1f
    lastWidth = -1f
    imageSize = null

    return true
  }

  companion object {
    @JvmField
    var changeThreshold = 0x80L
  }
}
