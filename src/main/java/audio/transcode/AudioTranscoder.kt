/*
 * Encodes composed PCM audio with a MediaCodec and hands the encoded samples to a muxer, using two
 * loop threads; all times are in nanoseconds. The decoder loop fills codec input buffers from the
 * PCM composition until the fed time reaches the seek position. It then waits for a wakeup from
 * seek, or goes idle once cancelled. The encoder loop drains codec output, adds the muxer track
 * when the output format arrives, and writes samples after the muxer has started. start2 must run
 * before either loop so the codec is started, and finish ends draining and releases the codec and
 * PCM data.
 */
package audio.transcode

import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaFormat
import android.util.Log
import mediacodec.CodecWrapper
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ReusableCache
import ly.img.android.pesdk.utils.ResettableLazy
import ly.img.android.pesdk.utils.LoopThread
import ly.img.android.pesdk.utils.ArrayUtils
import ly.img.android.pesdk.utils.convertUnit
import ly.img.android.pesdk.utils.AudioPcmSource
import app.util.getIntOr as getIntOrDefault

/**
 * Encodes the composed PCM audio of the state with the given codec and writes the result to the muxer.
 */
@Suppress("DEPRECATION")
class AudioTranscoder(private val stateHandler: StateHandler, private val muxer: MediaMuxerWriter, private val codec: CodecWrapper, private val startOffset: Long,
                      private val endTime: Long) : AudioStage {
  /**
   * Set when the encoder emits its end-of-stream buffer; it stops both the drain loop and further
   * feeding.
   */
  private var outputEnded = false
  private var inputEnded = false
  /**
   * Set by finish so the drain loop stops at its next empty dequeue.
   */
  private var finishing = false

  /**
   * Written under lock and read by the decoder thread to decide whether to go idle rather than
   * wait.
   */
  @Volatile
  private var cancelled = false

  @Volatile
  private var decoderIdle = false

  /**
   * Target time the decoder loop feeds up to; written under lock by seek.
   */
  private var seekPosition: Long = 0

  private var format: MediaFormat = codec.format
  private var trackIndex = -1
  private var bufferInfo = MediaCodec.BufferInfo()
  /**
   * Sample rate and channel count fall back to the companion defaults when the codec format lacks
   * the key.
   */
  private var sampleRate = format.getIntOrDefault(MediaFormat.KEY_SAMPLE_RATE, defaultSampleRate)
  private var channelCount = format.getIntOrDefault(MediaFormat.KEY_CHANNEL_COUNT, defaultChannelCount)
  private val channelMask = format.getIntOrDefault(MediaFormat.KEY_CHANNEL_MASK, defaultChannelMask)

  private var pcmBuffer = ReusableCache<ShortArray>()
  private var encoderOutput = OutputBufferCompat(codec)
  private val inputBuffer: InputBufferCompat by lazy { InputBufferCompat(codec) }
  /**
   * Stays -1 until the first output buffer is dequeued.
   */
  private var lastPresentationTime: Long = -1
  /**
   * Sample index of startOffset at the codec's sample rate, where PCM reading begins.
   */
  private var readPosition = AudioPcmSource.timeToSampleIndex(startOffset, sampleRate)
  private val lock = ReentrantLock()

  private val decoderThread = ResettableLazy {
    LoopThread("Decoder ${System.nanoTime()}") { loop ->
      while (loop.isRunning && !decoderIdle) {
        // First try without any locks
        if (!feedDecodedPcm(seekPosition, false)) {
          // The first attempt runs unlocked; the retry under the same lock as seek and cancel
          // decides between going idle and calling loop.waitForWakeUp().
          var shouldWait = false
          lock.lock()
          try {
            if (!feedDecodedPcm(seekPosition, false)) {
              if (cancelled) {
                // Setting idle ends the outer while loop for good, so a cancelled transcoder stops
                // feeding instead of sleeping.
                decoderIdle = true
              } else {
                shouldWait = true
              }
            }
          } finally {
            lock.unlock()
          }
          if (shouldWait) {
            loop.waitForWakeUp()
          }
        }
      }
    }
  }

  private val pcmData = AudioCompositionPCMData(stateHandler, false)

  // Initialize later so the codec is already started
  private val encoderThread = ResettableLazy {
    LoopThread("Encoder ${System.nanoTime()}") { loop ->
      drainEncoder(loop)
    }
  }

  /**
   * End time of the PCM queued so far; it starts at startOffset, so the first buffer gets
   * presentation time 0.
   */
  private var decodedTime: Long = startOffset

  init {
    muxer.addEncoder(this)
  }

  /**
   * @return true if the decoded time is still behind [targetTime]
   */
  private fun feedDecodedPcm(targetTime: Long, signalEnd: Boolean): Boolean {
    if (outputEnded) {
      return false
    }

    var bufferedEnough = false

    try {
      // Waits up to 500000 µs for a free input buffer; a negative id queues nothing and leaves
      // decodedTime unchanged.
      val inputBufferId = codec.dequeueInputBuffer(500000L)
      if (inputBufferId >= 0) {
        val dateBuffer = inputBuffer[inputBufferId].also {
          it?.order(AudioSource.PCM_BYTE_ORDER)
        }?.asShortBuffer()

        // Capacity counted in 16-bit samples, e.g. an 8192-byte buffer gives 4096 shorts.
        val maxShorts = dateBuffer?.run {
          clear()
          capacity()
        } ?: 0

        if (dateBuffer != null) {
          pcmBuffer.apply {
            val buffer: ShortArray

            // Reuse the cached array while its size still fits
            validation.apply {
              // The cached array is reused (zeroed) only when its size equals this capacity;
              // otherwise the old one goes to onRelease and a new one is allocated.
              isValid = value?.let { it.size == maxShorts } ?: false
              if (isValid) {
                cache.value?.let { ArrayUtils.clear(it) }
              }

              buffer = if (cache.value == null || !isValid) {
                cache.value?.let { cache.onRelease(it) }
                ShortArray(maxShorts).also { cache.value = it }
              } else {
                cache.value!!
              }
            }

            val filledShorts = pcmData.readData(buffer, readPosition, sampleRate, channelCount)
            dateBuffer.put(buffer).position(0)

            readPosition = filledShorts;
            val endBufferTime = AudioPcmSource.indexToTime(filledShorts, sampleRate)

            // Marks end of stream once this buffer's end time reaches endTime.
            val flags = if (endBufferTime >= endTime) {
              MediaCodec.BUFFER_FLAG_END_OF_STREAM
            } else {
              0
            }

            // Byte size is two per short, and the timestamp is relative to startOffset, converted
            // from ns to µs: decodedTime = startOffset + 1_000_000_000 gives 1_000_000.
            codec.queueInputBuffer(
                inputBufferId,
                0,
                buffer.size * 2,
                (decodedTime - startOffset).convertUnit(TimeUnit.NANOSECONDS, TimeUnit.MICROSECONDS),
                flags,
            )

            decodedTime = endBufferTime
          }

        }
      }
    } catch (e: Exception) {
      // Failures are printed and swallowed, so the time check below still runs.
      e.printStackTrace()
    }

    if (decodedTime < targetTime) {
      bufferedEnough = true
    }

    // With signalEnd set, reaching the target time ends the input stream.
    if (signalEnd && !bufferedEnough) {
      inputEnded = true
      codec.signalEndOfInputStream()
    }

    return bufferedEnough
  }

  private fun drainEncoder(loop: LoopThread) {
    while (loop.isRunning && !outputEnded) {

      // Once a track index exists, output stays in the codec until the muxer starts, polled every
      // millisecond.
      if (!muxer.isStarted && trackIndex != -1) {
        Thread.sleep(1)
        continue
      }

      // A zero timeout makes this dequeue non-blocking, so the loop polls.
      val encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 0)

      if (encoderStatus >= 0) {
        // The presentation time is then kept in ns at the last nanosecond of its microsecond:
        // 23220 µs becomes 23_220_999.
        val encodedData = encoderOutput[encoderStatus] ?: throw RuntimeException("EncoderOutputBuffer $encoderStatus was null.")

        // Remember the last presentation time in nanoseconds
        lastPresentationTime = bufferInfo.presentationTimeUs * 1000L + 999L

        // It is not Codec specific data
        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && bufferInfo.size != 0) {
          encodedData.position(bufferInfo.offset)
          encodedData.limit(bufferInfo.offset + bufferInfo.size)
          muxer.writeSampleData(trackIndex, encodedData, bufferInfo)
        }

        // Every dequeued buffer is released, config data included, so the codec can reuse it.
        codec.releaseOutputBuffer(encoderStatus, false)

        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
          outputEnded = true
        }

      } else if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
        // Check if we can finish encoding
        if (finishing) {
          // When finishing, the first empty dequeue ends the loop, even before end of stream.
          loop.isRunning = false
        }
      } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
        // not expected for an encoder
      } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
        val newFormat = codec.native.outputFormat
        // The track is created from the actual output format; until then trackIndex is -1 and the
        // muxer-start wait is skipped.
        trackIndex = muxer.addTrack(newFormat)
      } else {
        Log.w("Encoder", "unexpected result from audioEncoder.dequeueOutputBuffer: $encoderStatus")
      }
    }
  }

  /**
   * Stops and releases the codec, so it runs only after the drain loop has been joined or
   * terminated.
   */
  private fun releaseResources() {
    codec.stop()
    codec.release()
    pcmData.release()
  }

  fun seek(position: Long) {
    lock.withLock {
      seekPosition = position

      // valueOrNull wakes an existing decoder thread without creating one.
      decoderThread.valueOrNull?.wakeUp()
    }
  }

  fun cancel() {
    lock.withLock {
      cancelled = true
    }

    // The decoder thread is reset and terminated outside the lock.
    decoderThread.reset { it.terminate(false) }

    // End of input is signalled only if neither side has ended yet; errors are printed.
    if (!outputEnded && !inputEnded) {
      try {
        codec.signalEndOfInputStream()
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  /**
   * Start the codec and threads for processing
   */
  fun start2() {
    // The codec starts first because both loops dequeue its buffers.
    codec.start()
    decoderThread.value.start()
    encoderThread.value.start()
  }

  fun finish() {
    if (encoderThread.isInitialized()) {
      // Lets the drain loop end at its next empty dequeue (or at the end of the stream), and waits
      // for it, so the output still in the codec is written; a loop that cannot finish is stopped.
      finishing = true
      encoderThread.reset {
        // Waits up to DRAIN_TIMEOUT_MS for the drain loop, then terminates it and releases codec
        // and PCM data.
        it.join(DRAIN_TIMEOUT_MS)
        it.terminate(true)
        releaseResources()
      }
    }
  }

  companion object {
    /** How long [finish] waits for the drain loop to write what the codec still holds. */
    private const val DRAIN_TIMEOUT_MS = 2_000L

    /**
     * Mutable defaults, read by each instance when it is constructed.
     */
    var defaultSampleRate = 44100

    var defaultChannelCount = 2

    var defaultChannelMask = AudioFormat.CHANNEL_OUT_STEREO
  }
}
