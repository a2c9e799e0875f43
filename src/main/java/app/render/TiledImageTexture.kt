package app.render

import android.graphics.Bitmap
import android.util.Log
import app.geometry.MultiRect
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * The source image of the render chain, from which any region can be rendered into a frame buffer.
 *
 * The image is decoded on a worker thread, sampled down (by a power of two) to fit the preview limit
 * or, in high quality, the GL max texture size, and uploaded on the GL thread by the next
 * [renderRegion]. The update callback runs (on the worker thread) when new pixels arrived, so the
 * owner can render again. Regions are given in image space, the pixels of the full-size image.
 */
class TiledImageTexture : GlObject() {

  private val lock = Any()

  private var updateCallback: (() -> Unit)? = null

  private var source: ImageSource? = null
  /** Counts source changes; a decode of an older source is dropped. */
  private var generation = 0

  /** The full-size image, the space of the regions. */
  private var imageWidth = 0
  private var imageHeight = 0

  /** A decoded bitmap waiting for its upload, with its generation and quality. */
  private var pendingBitmap: Bitmap? = null
  private var pendingGeneration = -1
  private var pendingFull = false

  /** Whether the decode of the current source failed: it then counts as loaded, but empty. */
  private var failedGeneration = -1
  private var decodingFull: Boolean? = null

  private var textureGeneration = -1
  private var textureFull = false

  private val texture = GlImageTexture.LINEAR()

  fun setUpdateCallback(callback: () -> Unit) {
    updateCallback = callback
  }

  /**
   * Sets the image to show and starts decoding it, at export quality with [highQuality] (else at
   * preview quality; export quality is decoded later when a high quality region is asked).
   */
  fun setImageSource(source: ImageSource, highQuality: Boolean) {
    val generation = synchronized(lock) {
      this.source = source
      generation++
      pendingBitmap = null
      pendingGeneration = -1
      decodingFull = null
      val size = source.size
      imageWidth = size.width
      imageHeight = size.height
      generation
    }
    startDecode(generation, highQuality)
  }

  /** True if the current source's pixels are decoded (or can't be: then it shows nothing). */
  fun isLoaded(): Boolean = synchronized(lock) {
    textureGeneration == generation || pendingGeneration == generation || failedGeneration == generation
  }

  /**
   * Renders [region] (image space) of the image over all of [target].
   *
   * @return false if the pixels (in the asked quality) are not loaded yet; a decode is then on its
   * way and the update callback tells when to try again.
   */
  fun renderRegion(region: MultiRect, target: FrameTexture, highQuality: Boolean): Boolean {
    val width: Int
    val height: Int
    val failed: Boolean
    synchronized(lock) {
      pendingBitmap?.let { bitmap ->
        if (pendingGeneration == generation) {
          texture.setBitmap(bitmap)
          textureGeneration = pendingGeneration
          textureFull = pendingFull
        }
        bitmap.recycle()
        pendingBitmap = null
        pendingGeneration = -1
      }
      width = imageWidth
      height = imageHeight
      failed = failedGeneration == generation
    }
    if (failed || width <= 0 || height <= 0) {
      // Nothing to show: the region stays empty.
      target.begin(true, 0)
      target.finish()
      return failed
    }
    val current = synchronized(lock) { generation }
    if (textureGeneration != current) return false
    if (highQuality && !textureFull) {
      startDecode(current, true)
      return false
    }
    target.copyFrom(texture, region, width, height)
    return true
  }

  private fun startDecode(generation: Int, full: Boolean) {
    val source = synchronized(lock) {
      // One decode per generation and quality at a time.
      if (decodingFull == true || decodingFull == full) return
      decodingFull = full
      source
    } ?: return
    val limit = if (full) GlTexture.getMaxTextureSize() else minOf(PREVIEW_LIMIT, GlTexture.getMaxTextureSize())
    object : ThreadUtils.Task("TiledImageTexture" + System.identityHashCode(this)) {
      override fun run() {
        val bitmap = decode(source, limit)
        synchronized(lock) {
          if (this@TiledImageTexture.generation != generation) {
            bitmap?.recycle()
            return
          }
          if (decodingFull == full) decodingFull = null
          val hasFull = (pendingFull && pendingGeneration == generation) ||
              (textureFull && textureGeneration == generation)
          if (!full && hasFull) {
            // A late preview decode never replaces export-quality pixels.
            bitmap?.recycle()
            return
          }
          if (bitmap == null) {
            if (full && pendingGeneration == generation) {
              // Export quality doesn't fit: the preview pixels stay the best available.
              pendingFull = true
            } else if (full && textureGeneration == generation) {
              textureFull = true
            } else {
              failedGeneration = generation
            }
          } else {
            pendingBitmap?.recycle()
            pendingBitmap = bitmap
            pendingGeneration = generation
            // Sampled to fit the limit: no better quality exists for this source.
            pendingFull = full || (bitmap.width >= imageWidth && bitmap.height >= imageHeight)
          }
        }
        updateCallback?.invoke()
      }
    }.start()
  }

  private fun decode(source: ImageSource, limit: Int): Bitmap? {
    val size = source.size
    if (size.width <= 0 || size.height <= 0) {
      Log.e(TAG, "Can't read the size of $source")
      return null
    }
    var sample = 1
    while (size.width / sample > limit || size.height / sample > limit) sample *= 2
    return try {
      source.getBitmap(size.width / sample, size.height / sample, false)
    } catch (e: OutOfMemoryError) {
      Log.e(TAG, "Out of memory decoding $source", e)
      null
    }
  }

  override fun onRelease() {
    texture.releaseGlContext()
    synchronized(lock) {
      textureGeneration = -1
      textureFull = false
    }
    // The pixels must be uploaded again: decode once more.
    val current = synchronized(lock) { if (source != null) generation else -1 }
    if (current >= 0) startDecode(current, false)
  }

  companion object {
    private const val TAG = "TiledImageTexture"
    /** The largest side decoded for the preview. */
    private const val PREVIEW_LIMIT = 2048
  }
}
