/*
 * Renders the current frame of a multi-part video composition into one GL texture and keeps an
 * audio player in step with playback. Two VideoPartTexture slots act as a pair: one decodes the
 * part being shown, and during export the other is prepared with the part that follows so a change
 * of part can swap slots instead of loading again. doOperation picks the part and time (from frame
 * counting during export, from the video state during preview), decodes the frame and maps it into
 * the requested region. glSetup syncs the frame counter from the video state, and the frame,
 * pause, resume and playback callbacks move frameTimeNanos and the audio state between renders.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Color
import android.graphics.Matrix
import android.opengl.GLES20
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.utils.ResettableLazy
import ly.img.android.pesdk.utils.StepRounding
import app.geometry.MultiRect
import app.geometry.PooledMatrix
import app.render.FrameTexture
import app.render.GlTexture
import render.VideoTexture
import editor.MediaSource
import requests.RenderRequest

/**
 * Creates a composition of a video from all given video sources.
 */
open class RoxVideoCompositionOperation : RoxGlOperation() {

  private var currentTextureIndex = 0

  private val loadState by lazy { stateHandler.o(LoadState::class.java) }
  private val videoState by lazy { stateHandler.o(VideoState::class.java) }
  private val trimSettings by lazy { stateHandler.o(TrimSettings::class.java) }
  private val editorShowState by lazy { stateHandler.o(EditorShowState::class.java) }
  private val editorSaveState by lazy { stateHandler.o(EditorSaveState::class.java) }
  private val videoCompositionSettings by lazy { stateHandler.o(VideoCompositionSettings::class.java) }
  private val saveSettings by lazy { stateHandler.o(SaveSettings::class.java) }

  /**
   * Built on first access to value and released through onReset, so reset() both stops and
   * discards the player; the next access creates a new one.
   */
  private val audioPlayerHolder = ResettableLazy<AudioSourcePlayer>(
    onReset = {
      it.release()
    }) {
    AudioSourcePlayer(
      stateHandler,
      AudioCompositionPCMData(stateHandler),
      true,
      true
    )
  }

  private val resultTexture: FrameTexture by GlObjectScope.GlGarbageMan {
    FrameTexture(1, 1).apply {
      setFilter(GLES20.GL_LINEAR)
    }
  }

  /**
   * Two slots addressed by currentTextureIndex; the other slot is always at index
   * (currentTextureIndex + 1) and 1, so 0 pairs with 1 and 1 pairs with 0.
   */
  private val videoTextureBuffer: Array<VideoPartTexture> by GlObjectScope.GlGarbageMan {
    Array(2) { VideoPartTexture() }
  }

  /**
   * Compared against newly chosen parts so a slot is loaded again only when the part changes.
   */
  private var lastCompositionPart: MediaSource? = null
  private var lastNextPart: MediaSource? = null
  private var requestedTimeMs = 0L
  private var frameTimeNanos = 0L
  /**
   * Set once doOperation finds a part to show; the frame and pause/resume callbacks do nothing
   * while it is false.
   */
  private var active = false
  private var frameCounter = 0
  /**
   * Forces the preview path to call setPart again even if the part did not change, after a
   * release, resume or frame reset.
   */
  private var forceFrameUpdate = true
  private var needsReset = false

  override fun getEstimatedMemoryConsumptionFactor(): Float = 1f

  private val isSaving get() = editorSaveState.isExporting

  private val frameRate: Double
    get() {
      // Save settings that are not video settings give 1.0; a video frame rate of -1 falls back to
      // the source's own rate, or 60 if that is unknown.
      val videoSaveSettings = saveSettings as? VideoEditorSaveSettings ?: return 1.0
      val settingsFrameRate = videoSaveSettings.frameRate
      return if (settingsFrameRate != -1) {
        settingsFrameRate.toDouble()
      } else {
        loadState.getVideoSource()?.fetchFormatInfo()?.frameRate?.toDouble() ?: 60.0
      }
    }

  /**
   * During export the time comes from frame counting offset by the trim start; in preview it is
   * whatever the video state reports.
   */
  private val playbackTime: Long get() = if (isSaving) frameTimeNanos + trimSettings.startTime else videoState.presentationTimeInNano

  // Start of the trim
  private val trimStart: Long get() = if (videoState.selectedVideo == null) trimSettings.startTime else 0L

  inner class VideoPartTexture : VideoTexture() {
    private var _part: MediaSource? = null
    val part: MediaSource? get() = _part
    init {
      setFilter(GLES20.GL_LINEAR)
    }

    fun setPart(part: MediaSource?) {
      _part = part

      if (part != null) {
        setVideoSource(part.videoSource)
      }
    }
  }


  private val currentVideoPart: VideoPartTexture get() = videoTextureBuffer[currentTextureIndex]
  private val nextVideoPart: VideoPartTexture get() = videoTextureBuffer[(currentTextureIndex + 1) and 1]

  private val compositionParts: List<MediaSource>
    get() = videoCompositionSettings.videoParts

  /**
   * Updating the index of the current texture.
   */
  private fun updateCurrentIndex(i: Int) {
    // i and 1 keeps the index at 0 or 1, so 2 becomes 0 and 3 becomes 1.
    currentTextureIndex = when {
      compositionParts.isEmpty() -> -1
      else -> i and 1
    }
  }

  /**
   * Update the state of the playback and stop or start the audio player.
   */
  private fun updateAudioState(forceState: Boolean = false) {
    // isPlaying is simply the negation of editorShowState.isResumed; the player is created only on
    // a forced call while not headless, not exporting, not in that state and with parts present.
    val isPlaying = !editorShowState.isResumed
    val emptyCompositionParts = compositionParts.isEmpty()

    if (forceState && !isHeadlessRendered && !isSaving && !isPlaying && !emptyCompositionParts) {
      // Create the audio player
      audioPlayerHolder.value
    } else if (isPlaying || emptyCompositionParts) {
      // Release the audio player
      audioPlayerHolder.reset()
    }

    audioPlayerHolder.lock.withLock {
      audioPlayerHolder.valueOrNull?.let { audioSourcePlayer ->
        val videoState = videoState
        // Play only when not already playing, so repeated calls do not restart it; seeking pauses,
        // and any other state stops.
        when {
          videoState.isPlaying && !videoState.isSeeking && !isSaving -> {
            if (!audioSourcePlayer.isPlaying) {
              audioSourcePlayer.play()
            }
          }
          videoState.isSeeking ->
            audioSourcePlayer.pause()
          else ->
            audioSourcePlayer.stop()
        }
      }
    }
  }

  /**
   * Change the video content of the given texture
   */
  private fun updateVideoPart(part: MediaSource) {
    // If the wanted part already sits in the other slot, the slots swap so that slot's decoder
    // becomes current instead of loading the part again.
    if (currentVideoPart.part != part && nextVideoPart.part == part) {
      updateCurrentIndex(currentTextureIndex + 1)
    }
    if (currentVideoPart.part != part) {
      currentVideoPart.setPart(part)
    }
  }

  /**
   * Requests a player reset when the next frame is available.
   */
  fun requestPlayerReset() {
    // Clearing the flag lets the next available frame again request the following frame and mark
    // the load state preloaded in doOperation.
    needsReset = false
  }

  override fun doOperation(requested: RenderRequest): GlTexture? {
    if (compositionParts.isEmpty()) {
      active = false
      return null
    }

    // Runs once per reset: the flag stays true until requestPlayerReset clears it.
    if (!needsReset && currentVideoPart.hasFrame()) {
      needsReset = true
      videoState.requestNextFrame()
      loadState.markPreloaded()
    }

    if (requested.isExport) {
      active = true
      // Custom decoding (Export mode)
      val selectedPart = videoState.selectedVideo
      val stateTime = StepRounding.f(playbackTime, 1000L)

      // A selected single video overrides the composition; if no part covers the time, nothing is
      // rendered.
      val contentPart = selectedPart
        ?: videoCompositionSettings.getPart(stateTime, isVideoExport = true, pingPongLoopMode = videoState.isSeeking)
        ?: return null

      // Offset 1 asks for the part after the current one; with none, nextPart equals contentPart
      // and no prefetch happens.
      val nextPart = selectedPart
        ?: videoCompositionSettings.getPart(stateTime, 1, videoState.isSeeking, true)
        ?: contentPart

      requestedTimeMs = stateTime

      if (contentPart != lastCompositionPart) {
        updateVideoPart(contentPart)
        lastCompositionPart = contentPart
      }
      if (contentPart != nextPart && nextPart != lastNextPart) {
        if (nextVideoPart.part != nextPart) {
          nextVideoPart.setPart(nextPart)
        }
        // The next slot is decoded at the trim start mapped into that part's own time, so its
        // first frame is ready before the switch.
        nextVideoPart.decodeAt(nextPart.getInternalPresentationTimeInNano(trimStart), false)
        lastNextPart = nextPart
      }
      val timeInNano = contentPart.getInternalPresentationTimeInNano(stateTime)
      // The reported time is relative to the trim start and snapped to a frame boundary at the
      // current frame rate.
      videoState.presentationTimeInNano = (VideoSource.durationSnapToFrame((stateTime - trimStart), frameRate))
      currentVideoPart.decodeAt(timeInNano, false)
    } else {
      // Preview custom decoding
      val contentPart =
        videoCompositionSettings.getPart(playbackTime, isVideoExport = false)
      // Video playback
      if (contentPart != null) {
        active = true
        if (contentPart != lastCompositionPart || forceFrameUpdate) {
          forceFrameUpdate = false
          currentVideoPart.setPart(contentPart)
          lastCompositionPart = contentPart
        }
        val timeInNano = contentPart.getInternalPresentationTimeInNano(playbackTime)

        // hasNextFrame stays true while a new frame was delivered or later parts remain, so
        // playback continues across part boundaries.
        val updated = currentVideoPart.requestFrameAt(timeInNano - 1)
        videoState.setHasNextFrame(updated || !contentPart.isLast)
        videoState.presentationTimeInNano = (frameTimeNanos)
      } else {
        videoState.setHasNextFrame(false)
      }
    }
    resultTexture.setSize(requested.width, requested.height)
    // In export a frame is drawn only once the decoder has one; otherwise the texture is recorded
    // empty.
    if (!requested.isExport || currentVideoPart.hasFrame()) {
      val rect = MultiRect.obtainCopy(requested.region)
      val mapMatrix: PooledMatrix = PooledMatrix.obtain()
      // A rotation of 90 or 270 swaps width and height, so a 1920x1080 texture at 90 degrees fits
      // as 1080x1920 content.
      val swapSize = currentVideoPart.rotation() % 180 != 0
      val dstRect = MultiRect.obtain()

      val texW = loadState.sourceSize.width
      val texH = loadState.sourceSize.height

      val contentWidth = if (swapSize) currentVideoPart.textureHeight() else currentVideoPart.textureWidth()
      val contentHeight = if (swapSize) currentVideoPart.textureWidth() else currentVideoPart.textureHeight()

      // Computed the result destination rect
      val fittedRect = MultiRect.fitRectInt(dstRect, texW, texH, contentWidth, contentHeight, false)

      // Maps the requested region from the editor's image rect into the fitted content rect, then
      // draws that part of the frame with black around it.
      mapMatrix.setRectToRect(editorShowState.imageRectF, fittedRect, Matrix.ScaleToFit.CENTER)
      fittedRect.releaseToPool()
      mapMatrix.mapRect(rect)
      mapMatrix.releaseToPool()

      resultTexture.drawTexture(currentVideoPart, rect, Color.BLACK)
      rect.releaseToPool()
    } else {
      try {
        // stopRecord sits in finally so the recording is closed even if startRecord throws.
        resultTexture.startRecord(true, 0)
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        resultTexture.stopRecord()
      }
    }
    flagAsDirty()
    // A texture that is still 1x1 or smaller in either side counts as no result and gives null.
    return if (resultTexture.textureWidth() > 1 && resultTexture.textureHeight() > 1) {
      resultTexture
    } else null
  }

  override fun glSetup(): Boolean {
    val ret = super.glSetup()

    frameTimeNanos = videoState.presentationTimeInNano
    // The frame counter resumes from the stored presentation time, so export frame counting
    // continues rather than restarting at zero.
    frameCounter = VideoSource.durationInNanoToFrame(frameTimeNanos, frameRate)

    videoState.setHasNextFrame(true)
    updateAudioState(true)

    return ret
  }

  override fun onOperatorReleased() {
    // While setup is still pending the decoders and audio player are kept.
    if (needSetup) { // Operator is not yet released.
      return
    }
    audioPlayerHolder.reset()
    currentVideoPart.releaseDecoder()
    nextVideoPart.releaseDecoder()
  }

  override fun onRelease() {
    super.onRelease()
    audioPlayerHolder.reset()
    currentVideoPart.releaseGlContext()
    nextVideoPart.releaseGlContext()
    // After the GL context is released, the next preview render must attach the part to the
    // texture again.
    forceFrameUpdate = true
  }

  open fun pauseAudio() = updateAudioState()

  open fun onPause() {
    if (active && !isSaving) {
      // Passes the same part back in so its video source is set on the texture again.
      currentVideoPart.setPart(currentVideoPart.part)
      updateAudioState()
    }
  }

  open fun onResume() {
    if (active && !!editorShowState.isResumed) {
      forceFrameUpdate = true
      videoState.setHasNextFrame(true)
      flagAsDirty()
    }
  }

  open fun onFrameAdvance() {
    if (!active) {
      return
    }
    val framesPerSecond = frameRate
    // Post-increment: the first advance after a reset yields the time of frame 0, then frame 1,
    // and so on.
    frameTimeNanos = VideoSource.framesDurationInNano(frameCounter++, framesPerSecond)
    flagAsDirty()
  }

  open fun onFrameReset() {
    if (!active) {
      return
    }
    frameCounter = 0
    frameTimeNanos = 0L
    forceFrameUpdate = true
    flagAsDirty()
  }

  open fun onPlaybackStart() {
    updateAudioState(true)
    if (active && !isSaving) {
      // Playback always restarts from time 0 when not exporting.
      videoState.seekTo(0)
    }
  }
}
