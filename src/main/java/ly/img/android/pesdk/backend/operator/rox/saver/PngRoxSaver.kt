package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import android.opengl.GLES20
import app.geometry.MultiRect
import ly.img.android.opengl.programs.GlProgramPreparePNGData
import ly.img.android.opengl.textures.GlFrameBufferTexture
import app.render.GlTexture
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import content.ContentOutput as UriHelper
import java.io.OutputStream
import kotlin.math.roundToInt

/**
 * This saver process a single render output tile per call and directly save it to the output file as png
 */
internal class PngRoxSaver(
  saveOperation: RoxSaveOperation,
) : AbstractRoxSaver(saveOperation) {
  // A place to render the result into to handle the color shift
  private val prepareTextureHolder =
    SetupInit(true) {
      GlFrameBufferTexture().apply {
        setParameter(GLES20.GL_NEAREST)
      }
    }
  private val prepareTexture: GlFrameBufferTexture by prepareTextureHolder

  // program that prepares the rendered texture data for the png bitmap
  private val colorShiftProgramHolder =
    SetupInit(true) {
      GlProgramPreparePNGData()
    }
  private val colorShiftGlProgram: GlProgramPreparePNGData by colorShiftProgramHolder

  // preparing the access to important state models
  private val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
  private val transformSettings: TransformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
  private val saveState: EditorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }

  private var width: Int = 0
  private var height: Int = 0
  private var outputStream: OutputStream? = null

  /**
   * Simple implementation of png saver:
   * If the transform settings define a valid output size, that size will be used.
   * Else the image size will be fit inside the max texture size.
   */
  override fun startExport() {
    // get full transformed image rect
    val multiRect = showState.applySettingsTransform(MultiRect.obtain())

    // clamp image to max texture size
    MultiRect
      .fitInside(
        multiRect.width,
        multiRect.height,
        multiRect.width.coerceAtMost(GlTexture.maxSize),
        multiRect.height.coerceAtMost(GlTexture.maxSize),
      ).also {
        // A valid aspect2 size replaces the fitted size. Otherwise, with a max texture size of
        // 4096, an 8000x4000 image is fitted to 4096x2048.
        if (transformSettings.aspect.isValid) {
          width = transformSettings.aspect.width
          height = transformSettings.aspect.height
        } else {
          width = it.width.roundToInt()
          height = it.height.roundToInt()
        }
      }.releaseToPool()

    multiRect.releaseToPool()

    // Without an output URI the stream stays null.
    saveState.outputUri?.let {
      outputStream = UriHelper.openOutputStream(it)
    }
  }

  override fun interruptChunkBench() = Unit

  override fun startChunkBench() = Unit

  override fun processChunk(iterationStep: Int): ChunkState {
    val cropRect =
      transformSettings
        .getCachedCropRect(MultiRect.obtain())
    val imageTexture = requestTile(cropRect)
    cropRect.releaseToPool()
    // The tile is not ready yet; the next call requests it again.
    if (imageTexture == null) return ChunkState.INIT_PHASE
    updatePreviewTexture(imageTexture)

    prepareTexture.apply {
      // The saver's output size (inside apply, plain width/height would be the texture's own).
      setSize(this@PngRoxSaver.width, this@PngRoxSaver.height)
    }

    try {
      prepareTexture.bind(true, 0)
      colorShiftGlProgram.apply {
        prepare()
        setInput(imageTexture)
      }.execute()
    } catch (ex: Exception) {
      ex.printStackTrace()
      throw ex
    } finally {
      // Runs even if the program throws, so the framebuffer is never left bound.
      prepareTexture.unbind()
    }

    // use closes the stream after one write, which is why the whole image is saved in a single
    // chunk.
    outputStream.use { fos ->
      val pixels = prepareTexture.readPixels().pixels()
      val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
      // PNG is lossless, so the quality value has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
      bitmap.recycle()
    }

    // its always just one chunk per call
    return ChunkState.DONE
  }

  override fun finishingExport() {
    // The stream was already closed by use in processChunk.
    outputStream = null
  }
}
