/*
 * Mixes the PCM audio of a video composition's parts with an optional audio overlay, serving it as
 * an AudioDataSource. Each part gets its own AudioPcmSource, created on first use and cached per
 * MediaSource under a fair lock, while the overlay source is rebuilt when the overlay's audio
 * source changes. fillBuffer, readData and seek each hold the part-list read lock of
 * VideoCompositionSettings for their whole run and release it in finally. Each maps a composition
 * position to every part's trimmed source position and passes it on, and readData also mixes the
 * results into the caller's buffer at the overlay mix volume.
 */
package ly.img.android.pesdk.backend.decoder.sound

import android.util.Log
import audio.AudioMixer
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.AudioDataSource
import ly.img.android.pesdk.utils.AudioPcmSource
import ly.img.android.pesdk.utils.ReusableCache
import ly.img.android.pesdk.utils.ResettableLazy
import ly.img.android.pesdk.utils.clamp
import state.events.StateHandlerOwner
import editor.MediaSource
import app.audio.AudioItem
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * isForPreview is passed only to the overlay's AudioPcmSource; the part sources are built without
 * it.
 */
open class AudioCompositionPCMData(override var stateHandler: StateHandler,
                                   val isForPreview : Boolean = true
) : AudioDataSource, StateHandlerOwner {

  /**
   * Each state model is looked up from the StateHandler on first access and then kept.
   */
  val videoCompositionSettings: VideoCompositionSettings by lazy { stateHandler.getStateModel(VideoCompositionSettings::class.java) }
  val audioOverlaySettings: AudioOverlaySettings by lazy { stateHandler.getStateModel(AudioOverlaySettings::class.java) }
  val trimSettings: TrimSettings by lazy { stateHandler.getStateModel(TrimSettings::class.java) }

  /**
   * Keyed by MediaSource, so each part keeps one decoder across calls; getPcm and
   * clearUnusedPcmCache touch it only while holding cachesLock.
   */
  private val pcmCaches: HashMap<Any, AudioPcmSource> = hashMapOf()
  private val cachesLock = ReentrantLock(true)

  // Recreated whenever the audio source of the overlay changes
  private val audioOverlayPcm = ResettableLazy(
      cleaner = { it?.release() },
      checker = { it?.audioSource != audioOverlay?.audioSource },
      initializer = { audioOverlay?.audioSource?.let { AudioPcmSource(it, isForPreview) } }
  )

  /**
   * Scratch buffer that readData reads each part and the overlay into before mixing them into dst.
   */
  private var mixBufferCache = ReusableCache<ShortArray>()

  /**
   * Entries are released and dropped, so the next getPcm builds new sources.
   */
  protected fun clearUnusedPcmCache() {
    cachesLock.withLock {
      pcmCaches.values.forEach { it.release() }
      pcmCaches.clear()
    }
  }

  private fun firstIndex(mediaSource: MediaSource, sampleRate: Int): Long =
      AudioPcmSource.timeToSampleIndex(mediaSource.trimStartInNano, sampleRate)

  private fun indexShiftOf(mediaSource: MediaSource, sampleRate: Int): Long =
      AudioPcmSource.timeToSampleIndex(mediaSource.compositionStartInNano, sampleRate)

  /**
   * The metadata fetch is made only for the log line; the returned source is the same cached
   * instance on every later call for this part.
   */
  private fun getPcm(mediaSource: MediaSource): AudioPcmSource {
    return cachesLock.withLock {
      pcmCaches.getOrPut(mediaSource) {
        Log.i("audio", "create PCM fetch this ${mediaSource.audioSource.fetchMetadata().title}")
        AudioPcmSource(mediaSource.audioSource)
      }
    }
  }

  private fun lastIndex(mediaSource: MediaSource, sampleRate: Int): Long =
      AudioPcmSource.timeToSampleIndex(mediaSource.endTime, sampleRate)

  override fun fillBuffer(bufferSize: Long, fromInNano: Long, sampleRate: Int) {
    videoCompositionSettings.acquirePartListReadLock()
    try {
      val parts = videoCompositionSettings.videoParts
      val fromInPCM = AudioPcmSource.timeToSampleIndex(fromInNano, sampleRate)

      for (mediaSource in parts) {
        val firstSample = firstIndex(mediaSource, sampleRate)
        val lastSample = lastIndex(mediaSource, sampleRate)
        // The composition position is moved into the part's own timeline, for example with
        // fromInPCM 48000, a composition-start shift of 24000 and a trim start of 96000 this gives
        // 120000.
        val sampleIndex = fromInPCM - indexShiftOf(mediaSource, sampleRate) + firstSample

        // Parts already past their last sample are skipped, and parts not yet started are
        // prefetched from their first sample.
        if (sampleIndex < lastSample) {
          getPcm(mediaSource).fillBuffer(bufferSize, sampleIndex.coerceAtLeast(firstSample), sampleRate)
        }
      }

      val overlayShift = AudioPcmSource.timeToSampleIndex(audioOverlaySettings.startTimeInNanoseconds, sampleRate)
      val pcmDataSource = audioOverlayPcm.value
      pcmDataSource?.run {
        // Negative positions are raised to 0 so the overlay prefetches from its beginning.
        fillBuffer(bufferSize, (fromInPCM + overlayShift).coerceAtLeast(0), sampleRate)
      }
    } finally {
      videoCompositionSettings.releasePartListReadLock()
    }
  }

  val audioOverlay: AudioItem? get() = audioOverlaySettings.getAudioItem()

  /**
   * Returns the sample index just after this read, so the caller can pass it as the next
   * fromInPCM.
   */
  override fun readData(dst: ShortArray, fromInPCM: Long, sampleRate: Int, channels: Int): Long {

    val muteAudioVolume = audioOverlaySettings.getMixVolume()
    val aoStart = trimSettings.startTime

    videoCompositionSettings.acquirePartListReadLock()

    try {
      val parts = videoCompositionSettings.videoParts

      // Volume below 1 mixes the parts, and from -1 upward the overlay as well, while 1 or more
      // skips the parts and reads the overlay straight into dst, so 0.5 mixes both, 1.0 plays only
      // the overlay and -2 only the parts.
      if (muteAudioVolume < 1.0f) {

        // Reuse the cached mix buffer only if it matches the size of the destination
        val bufferCache = mixBufferCache
        val validation = bufferCache.validation
        val cached = bufferCache.value
        // The scratch array is kept only while its length still equals dst's; a stale one is
        // handed back through onRelease before a new one is allocated.
        validation.isValid = cached != null && cached.size == dst.size
        val owner = validation.cache
        var byteArray = owner.value
        if (byteArray == null || !validation.isValid) {
          if (byteArray != null) {
            owner.onRelease(byteArray)
          }
          byteArray = ShortArray(dst.size)
          validation.cache.value = byteArray
        }

        for (mediaSource in parts) {
          val firstSample = firstIndex(mediaSource, sampleRate)
          val lastSample = lastIndex(mediaSource, sampleRate)
          val sampleIndex = fromInPCM - indexShiftOf(mediaSource, sampleRate) + firstSample

          // The range is inclusive at both ends, unlike the fillBuffer check.
          if (sampleIndex in firstSample..lastSample) {
            getPcm(mediaSource).readData(byteArray, sampleIndex, sampleRate, channels)
            AudioMixer.mix(dst, byteArray)
          }
        }

        if (muteAudioVolume >= -1.0f) {
          val pcmDataSource = audioOverlayPcm.value
          pcmDataSource?.run {
            // In this branch the overlay offset has the trim start time subtracted before
            // conversion to samples.
            val sampleIndex = fromInPCM + AudioPcmSource.timeToSampleIndex(audioOverlaySettings.startTimeInNanoseconds - aoStart, sampleRate)
            readData(byteArray, sampleIndex, sampleRate, channels)
            AudioMixer.mixWithVolume(dst, byteArray, muteAudioVolume)
          }
        }
      } else {
        val pcmDataSource = audioOverlayPcm.value
        pcmDataSource?.run {
          // Here the overlay offset is used without subtracting the trim start.
          val sampleIndex = fromInPCM + AudioPcmSource.timeToSampleIndex(audioOverlaySettings.startTimeInNanoseconds, sampleRate)
          readData(dst, sampleIndex, sampleRate, channels)
        }
      }
    } finally {
      videoCompositionSettings.releasePartListReadLock()
    }

    // Advances by frames rather than raw samples, so 2048 shorts over 2 channels from 1000 returns
    // 2024.
    return fromInPCM + dst.size / channels
  }

  override fun seek(timeInPCM: Long) {
    videoCompositionSettings.acquirePartListReadLock()
    try {
      for (mediaSource in videoCompositionSettings.videoParts) {
        // Parts whose composition end lies before the target are left where they are.
        if (timeInPCM > mediaSource.compositionEndInNano)
          continue

        val pcm = getPcm(mediaSource)

        val pcmTime = mediaSource.getInternalPresentationTimeInNano(timeInPCM)

        // Clamped to the part's trim range, from its trim start to its end.
        pcm.seekTo(pcmTime.clamp(mediaSource.trimStartInNano, mediaSource.endTime))
      }

      val pcmDataSource = audioOverlayPcm.value
      pcmDataSource?.run {
        // The overlay plays its offset ahead of the composition time, as readData reads it.
        val sampleIndex =  timeInPCM + audioOverlaySettings.startTimeInNanoseconds
        // Positions before the overlay start seek to its start.
        seekTo(sampleIndex.coerceAtLeast(0))
      }

    } finally {
      videoCompositionSettings.releasePartListReadLock()
    }
  }

  /**
   * Drops the scratch buffer, the overlay source and every cached part source.
   */
  override fun release() {
    mixBufferCache.release()
    audioOverlayPcm.reset()
    for (pcmDataSource in pcmCaches) {
      pcmDataSource.value.release()
    }
    pcmCaches.clear()
  }
}
