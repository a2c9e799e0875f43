/*
 * Exports the edited image as a JPEG, either in one pass or as a grid of tiles. startExport sizes
 * the output from the crop rect or a valid aspect and chooses single-pass when either side is
 * under 64 pixels. Otherwise it splits the image into tiles and writes a native JPEG header plus
 * EXIF data to the destination ahead of time. processChunk is then called for each chunk position;
 * in tiled mode it converts the rendered tile on the GPU and hands it to the native encoder, which
 * appends it to the shared output stream. finishingExport either wraps the single-pass temp JPEG
 * with EXIF into the destination or writes the end marker and closes the stream.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import android.opengl.GLES20
import content.ContentOutput
import egl.EglHelper
import exif.ExifTags
import app.geometry.MultiRect
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.programs.GlProgramShiftOrderAndConvertToYUV
import ly.img.android.opengl.textures.GlFrameBufferTexture
import app.render.GlTexture
import ly.img.android.pesdk.backend.decoder.Decoder
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import memory.MemoryUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream
import kotlin.math.ceil
import kotlin.math.roundToInt

class RoxSaverJPEG(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {

  // region chunk sizes utils

  private lateinit var cropRect: MultiRect
  /**
   * Each state model is fetched from the state handler on first access and then cached for the
   * rest of the export.
   */
  private val transformSettings: TransformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
  private val photoEditorSaveSettings: PhotoEditorSaveSettings by lazy { stateHandler.getStateModel(PhotoEditorSaveSettings::class.java) }
  private val saveState: EditorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
  private val progressState: ProgressState by lazy { stateHandler.getStateModel(ProgressState::class.java) }

  private val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
  private val loadSettings: LoadSettings by lazy { stateHandler.getStateModel(LoadSettings::class.java) }

  /**
   * Output size in pixels, taken from the aspect when it is valid, otherwise from the rounded crop
   * rect.
   */
  private var imageWidth = 0
  private var imageHeight = 0

  /**
   * Tile size in output pixels, passed to the native header and used to size the read-back texture
   * and each chunk rect.
   */
  private var tileWidth = 0
  private var tileHeight = 0

  /**
   * Chunks are numbered row by row, so position / tileColumns gives the row and position %
   * tileColumns gives the column.
   */
  private var tileColumns = 0
  private var tileRows = 0
  /**
   * represents a scale between the crop rect and the output image
   */
  private var scale = 1f
  /**
   * The chunk at position tileCount - 1 is the last one and makes processChunk return DONE.
   */
  private var tileCount = 0
  private var singlePass = false
  /**
   * Only set in single-pass mode, where the compressed bitmap is staged in this file before EXIF
   * is added.
   */
  private var tempFile: File? = null
  private var jpegQuality: Int = 0
  // endregion

  override fun startChunkBench() {
  }

  override fun interruptChunkBench() {
  }

  override fun startExport() {
    // loads the native jpeg library once
    nativeLibrary
    cropRect = transformSettings.getTransformedCropRect(transformSettings.transformationMatrix)

    // One fifth of the maximum heap is the memory budget used to pick the row count.
    val freeMemory = MemoryUtils.getMaxMemory() / 5
    val maxTextureSize = GlTexture.getMaxTextureSize()

    // Half the side of a square with half the maximum texture area; for a 4096 texture,
    // floor(sqrt(8388608)) = 2896, giving 1448.
    val maxReaderSize = Math.floor(Math.sqrt(maxTextureSize * maxTextureSize / 2.0)) / 2.0
    jpegQuality = photoEditorSaveSettings.jpegQuality

    if (transformSettings.aspect.isValid) {
      imageWidth = transformSettings.aspect.width
      imageHeight = transformSettings.aspect.height
      // With a crop width of 2000 and an aspect width of 1000 the scale is 2, so each output pixel
      // covers two crop units.
      scale = cropRect.width.roundToInt().toFloat() / imageWidth.toFloat()
    } else {
      imageWidth = cropRect.width.roundToInt()
      imageHeight = cropRect.height.roundToInt()
      scale = 1f
    }

    singlePass = imageWidth < 64 || imageHeight < 64

    if (singlePass) {
      tileColumns = 1
      tileRows = 1
      tileWidth = imageWidth
      tileHeight = imageHeight
    } else {
      // At least three columns; a 4000-pixel width with a 1448 reader limit gives ceil(2.76) = 3.
      tileColumns = ceil(imageWidth / maxReaderSize).toInt().coerceAtLeast(3)
      // Rows come from 4 bytes per pixel over the budget, with at least three; 4000 x 3000 needs
      // 48,000,000 bytes, so a 51.2 MB budget gives 1, raised to 3.
      tileRows = ceil(imageWidth * imageHeight * 4.0 / freeMemory).toInt().coerceAtLeast(3)
      tileHeight = ceil((imageHeight / tileRows.toFloat()).toDouble()).toInt()

      // Widths not divisible by 8 get tile heights aligned to 64; other widths only need an
      // 8-pixel alignment.
      if (imageWidth % 8 != 0) {
        tileWidth = ceil((imageWidth / tileColumns.toFloat()).toDouble()).toInt()
        // pad the tile height to a multiple of 64
        tileHeight += (64 - tileHeight % 64) % 64
        // If padding pushed the height past the reader limit, one 64 step is taken back, which
        // keeps it a multiple of 64.
        if (tileHeight > maxReaderSize) {
          tileHeight -= 64
        }
        // Padding or the reduction can make rows times height miss the image height, so the row
        // count is recomputed from the padded height. For example, 3000 / 1024 gives 3 rows.
        if (tileHeight * tileRows != imageHeight) {
          tileRows = ceil((imageHeight / tileHeight.toFloat()).toDouble()).toInt()
        }
      } else {
        tileWidth = ceil((imageWidth / tileColumns.toFloat()).toDouble()).toInt()
        // Rounds up to a multiple of 8: 1000 stays 1000, 1001 becomes 1008.
        tileHeight += (8 - tileHeight % 8) % 8
      }
    }
    tileCount = tileRows * tileColumns

    if (!singlePass) {
      //Create empty jpeg file
      val tempFile = createTempFile()
      FileOutputStream(tempFile).use { nativeJpegOutputStream ->
        writeHeader(nativeJpegOutputStream, buffer, imageWidth, imageHeight, tileWidth, tileHeight, jpegQuality)
      }
      //Add exif data to this jpeg
      FileInputStream(tempFile).use { jpegInputStream ->
        val exifMode = photoEditorSaveSettings.exifMode
        // normal orientation
        exifMode.setValue(ExifTags.Keys.ORIENTATION, 1.toShort())
        // The destination stream stays open in the field for every chunk; if it cannot be opened,
        // startExport returns with no stream set.
        outputStream = ContentOutput.openOutputStream(saveState.outputUri!!) ?: return

        // The header from the temp file is merged with EXIF read from the source image and written
        // to the destination.
        Decoder.getInputStream(loadSettings.source).use { jpgInputStream ->
          exifMode.copy(jpgInputStream, jpegInputStream, outputStream, false)
        }
        // The source stays: it is the user's image, and its tiles are still to be rendered.
      }
      // Once its header is copied into the destination, the temp file is no longer needed.
      tempFile.delete()
    } else {
      this.tempFile = createTempFile()
      // In single-pass mode the compressed bitmap goes to the temp file first; EXIF is added in
      // finishingExport.
      outputStream = FileOutputStream(tempFile)
    }
  }

  private val prepareTexture: GlFrameBufferTexture by SetupInit(true) {
    // Nearest filtering stops texels from being interpolated, so the read-back tile keeps the
    // rendered pixel values.
    GlFrameBufferTexture().apply { setFilter(GLES20.GL_NEAREST) }
  }
  private val previewChunkRect: GlRect by SetupInit(true, ::GlRect)
  /**
   * Linear filtering smooths the tile as it is scaled into the viewport-sized preview.
   */
  private val previewTexture: GlFrameBufferTexture by SetupInit(true) {
    GlFrameBufferTexture().apply { setFilter(GLES20.GL_LINEAR) }
  }
  private val colorShiftGlProgram: GlProgramShiftOrderAndConvertToYUV by SetupInit(true) {
    GlProgramShiftOrderAndConvertToYUV()
  }
  private val shapeDraw: GlProgramShapeDraw by SetupInit(true) {
    GlProgramShapeDraw()
  }

  private lateinit var outputStream: OutputStream
  //reuse this buffer in native code
  private val buffer = ByteArray(8192)

  override fun finishingExport() {

    if (singlePass) {
      //Write exif
      outputStream.close()
      val photoEditorSaveSettings = photoEditorSaveSettings
      val exifMode = photoEditorSaveSettings.exifMode
      // normal orientation
      exifMode.setValue(ExifTags.Keys.ORIENTATION, 1.toShort())

      ContentOutput.openOutputStream(saveState.outputUri!!).use { outputStream ->
        FileInputStream(tempFile).use { nativeJpegInputStream ->
          Decoder.getInputStream(loadSettings.source).use { jpgInputStream ->
            exifMode.copy(jpgInputStream, nativeJpegInputStream, outputStream, true)
          }
        }
      }

      // The source is the user's image and stays where it is.
      tempFile?.delete()
    } else {
      // The end marker follows the last tile written by processChunk.
      writeEOF(outputStream, buffer)
      outputStream.flush()
      outputStream.close()
    }
  }

  /**
   * Thin wrappers over the native encoder that share the reusable buffer.
   */
  private fun writeHeader(outputStream: OutputStream, buffer: ByteArray, imageWidth: Int, imageHeight: Int, tileWidth: Int, tileHeight: Int, quality: Int) = NativeJpeg.writeHeader(outputStream, buffer, imageWidth, imageHeight, tileWidth, tileHeight, quality)
  private fun writeEOF(outputStream: OutputStream, buffer: ByteArray) = NativeJpeg.writeEOF(outputStream, buffer)
  private fun readChunkInSwappedOrder(outputStream: OutputStream, buffer: ByteArray) = NativeJpeg.readChunkInSwappedOrder(outputStream, buffer)

  /**
   * Renders one chunk and, in tiled mode, encodes it into the output stream; returns PROCESSING
   * until the last position, then DONE.
   */
  override fun processChunk(chunkPosition: Int): ChunkState {
    val rect = computeChunkRect(chunkPosition)
    // request the rendered tile of this chunk
    val sourceBitmap = requestTile(rect, scale)
    // The chunk outline is drawn in crop coordinates before the pooled rect is released.
    previewChunkRect.drawTile(rect.apply { refresh() }, null, this.cropRect)
    rect.releaseToPool()

    // With no tile rendered yet, nothing is written and no progress is reported; the same position
    // is expected to be retried.
    if (sourceBitmap == null) {
      return ChunkState.INIT_PHASE
    }

    if (singlePass) {
      // A single-pass image is compressed whole, so the first chunk already finishes the export.
      prepareTexture.drawTexture(sourceBitmap, imageWidth, imageHeight)
      val finalBitmap = prepareTexture.toBitmap()
      val imageQuality = jpegQuality
      finalBitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, outputStream)
      return ChunkState.DONE
    }

    prepareTexture.setImageSize(tileHeight, tileWidth)

    try {
      // BIND first texture
      prepareTexture.bind(true, 0)
      colorShiftGlProgram.begin()
      // draw the chunk to swap the bitmapColor order
      colorShiftGlProgram.drawTile(sourceBitmap)
      colorShiftGlProgram.end()
    } catch (e: Exception) {
      e.printStackTrace()
      // Failures in the conversion pass are rethrown, because the encoded output depends on it;
      // preview failures below are only logged.
      throw e
    } finally {
      // UNBIND first texture
      prepareTexture.unbind()
    }

    // prepare and bind the output texture
    previewTexture.setImageSize(showState.viewportWidth, showState.viewportHeight)

    try {
      // BIND second texture
      previewTexture.bind(false, 0)

      previewChunkRect.program = shapeDraw
      // draw chunk to preview texture
      shapeDraw.drawTile(sourceBitmap)

      previewChunkRect.prepare()
      previewChunkRect.release()
    } catch (e: Exception) {
      // something went wrong
      e.printStackTrace()
    } finally {
      // UNBIND second texture
      previewTexture.unbind()
    }
    // Progress counts chunks from 1, so position 0 reports 1 of tileCount.
    progressState.updateProgress(0, tileCount, chunkPosition + 1)
    updatePreviewTexture(previewTexture)

    // The converted tile is read back from the prepare framebuffer, and glFinish waits for GL to
    // complete before the native side writes the chunk.
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, prepareTexture.framebufferId)
    prepareTexture.pixelReader.read(prepareTexture.width, prepareTexture.height)
    GLES20.glFinish()
    readChunkInSwappedOrder(outputStream, buffer)
    EglHelper.finish()
    // Unbinding the framebuffer and closing the reader hand the GL state back clean for the next
    // chunk.
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
    prepareTexture.pixelReader.close()

    return if (chunkPosition >= (tileCount - 1))
      ChunkState.DONE
    else
      ChunkState.PROCESSING
  }

  /**
   * For 3 columns, position 4 is row 1, column 1; with 1000-pixel tiles and scale 2, its left edge
   * is cropRect.left + 2000.
   */
  private fun computeChunkRect(chunkPosition: Int): MultiRect {
    val chunkRow = chunkPosition / tileColumns
    val chunkColumn = chunkPosition % tileColumns

    val chunkWidth = tileWidth * scale
    val chunkHeight = tileHeight * scale

    val left = cropRect.left + chunkColumn * chunkWidth
    val top = cropRect.top + chunkRow * chunkHeight
    val right = left + chunkWidth
    val bottom = top + chunkHeight

    return MultiRect.obtainWithBounds(left, top, right, bottom)
  }

  companion object {
    /**
     * Held in the companion, so the library loads once across all saver instances.
     */
    private val nativeLibrary: Unit by lazy { NativeJpeg.loadLibrary() }
  }
}
