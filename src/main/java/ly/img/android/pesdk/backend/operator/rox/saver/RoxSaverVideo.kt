package ly.img.android.pesdk.backend.operator.rox.saver

import app.geometry.MultiRect
import app.render.GlTexture
import audio.transcode.VideoComposition
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import kotlin.math.roundToInt

/**
 * Saves the video: steps the composition frame by frame over the trimmed range (each step asks
 * the video state for the next frame, which moves the composition operation on), renders the whole
 * image for it and hands it to a [VideoComposition] that encodes it with the mixed audio into the
 * output of the [VideoEditorSaveSettings].
 */
class RoxSaverVideo(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {

  private val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
  private val saveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
  private val loadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
  private val videoState by lazy { stateHandler.getStateModel(VideoState::class.java) }
  private val trimSettings by lazy { stateHandler.getStateModel(TrimSettings::class.java) }
  private val transformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
  private val saveSettings by lazy { stateHandler.getStateModel(VideoEditorSaveSettings::class.java) }

  private var composition: VideoComposition? = null
  private var width = 0
  private var height = 0
  private var frameRate = VideoSource.DEFAULT_FRAME_RATE
  private var durationInNano = 0L
  private var frameIndex = 0
  /** True once the frame at [frameIndex] was asked for (the composition moved to it). */
  private var frameRequested = false

  override fun startExport() {
    val imageRect = showState.applySettingsTransform(MultiRect.obtain())
    if (transformSettings.aspect.isValid) {
      width = transformSettings.aspect.width
      height = transformSettings.aspect.height
    } else {
      MultiRect.fitInside(
        imageRect.width, imageRect.height,
        imageRect.width.coerceAtMost(GlTexture.maxSize), imageRect.height.coerceAtMost(GlTexture.maxSize)
      ).also {
        width = it.width.roundToInt()
        height = it.height.roundToInt()
      }.releaseToPool()
    }
    imageRect.releaseToPool()
    // Encoders take even sizes only.
    width = (width and 1.inv()).coerceAtLeast(2)
    height = (height and 1.inv()).coerceAtLeast(2)

    frameRate = saveSettings.frameRate.takeIf { it > 0 }
      ?: loadState.getVideoSource()?.fetchFormatInfo()?.frameRate?.takeIf { it > 0 }
      ?: VideoSource.DEFAULT_FRAME_RATE

    val start = trimSettings.startTime
    val end = trimSettings.endTime.takeIf { it >= 0L } ?: videoState.duration
    durationInNano = (end - start).coerceAtLeast(0L)
    frameIndex = 0
    frameRequested = false

    val output = saveState.outputUri ?: throw IllegalStateException("No output for the video export")
    composition = VideoComposition(
      stateHandler, output,
      width = width, height = height, frameRate = frameRate,
      bitrate = saveSettings.bitRate.takeIf { it > 0 } ?: DEFAULT_BIT_RATE,
      startTimeUs = start / 1000, endTimeUs = end / 1000
    ).also { it.initialize() }
  }

  override fun processChunk(iterationStep: Int): ChunkState {
    val composition = composition ?: return ChunkState.DONE
    val timeInNano = VideoSource.framesDurationInNano(frameIndex, frameRate.toDouble())
    if (timeInNano >= durationInNano) return ChunkState.DONE

    if (!frameRequested) {
      // Moves the composition operation to this frame.
      videoState.requestNextFrame()
      frameRequested = true
    }
    val area = MultiRect.obtain().also { it.set(0f, 0f, width.toFloat(), height.toFloat()) }
    val texture = requestTile(area)
    area.releaseToPool()
    // Not rendered yet: the same frame is asked for again.
    texture ?: return ChunkState.INIT_PHASE

    composition.pause()
    composition.addFrame(texture, timeInNano)
    composition.start()
    updatePreviewTexture(texture)

    frameIndex++
    frameRequested = false
    return ChunkState.PROCESSING
  }

  override fun finishingExport() {
    composition?.finish()
    composition = null
  }

  override fun startChunkBench() = Unit

  override fun interruptChunkBench() = Unit

  companion object {
    /** The bit rate used when the save settings leave it to the encoder (VideoComposition's). */
    private const val DEFAULT_BIT_RATE = 10 * 1024 * 1024
  }
}
