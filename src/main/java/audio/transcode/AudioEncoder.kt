/*
 * Drives a MediaCodec encoder and writes its output into a shared MediaMuxerWriter. A background
 * LoopThread, created lazily and started by startEncoding, drains the encoder's output, registers
 * the track when the output format appears and writes samples once the muxer has started. Input
 * can come from the optional MediaDecoder in two ways: encodeChunk and encodeUntil queue raw
 * decoded data into the codec, trimmed to the start and end times, while feedFromDecoder copies
 * decoded samples straight to the muxer. The endOfStream flag is shared by these paths and the
 * loop, and once it is set no more input is taken. requestStop waits for the loop, then stops and
 * releases the codec and the decoder.
 */
package audio.transcode

import android.media.MediaCodec
import android.util.Log
import java.nio.ByteBuffer
import ly.img.android.pesdk.backend.decoder.BufferInfo
import ly.img.android.pesdk.backend.decoder.MediaDecoder
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import ly.img.android.pesdk.utils.ResettableLazy
import ly.img.android.pesdk.utils.LoopThread

/**
 * Both time bounds are in nanoseconds, and the defaults leave the input untrimmed; the init block
 * registers the instance with the muxer.
 */
class AudioEncoder(private val muxer: MediaMuxerWriter, private var codec: MediaCodec, private var startOffsetNs: Long = 0, private var endTimeNs: Long = Long.MAX_VALUE, private val decoder: MediaDecoder? = null) : AudioStage {

    /**
     * Set when the codec emits an end-of-stream buffer or feedFromDecoder writes its last sample;
     * it ends the loop and makes both input paths return at once.
     */
    private var endOfStream = false
    /**
     * Created on the first feedFromDecoder call and reused after that; while it is null, the next
     * call also skips ahead to a key frame.
     */
    private var sampleBuffer : ByteBuffer?= null
    /**
     * Lets the loop leave on its next empty poll rather than only at end of stream.
     */
    private var stopRequested: Boolean = false
    /**
     * Stays -1 until the output format arrives in the loop or ensureTrackAdded registers the
     * decoder's format.
     */
    private var muxerTrackIndex = -1
    /**
     * The loop's dequeues and feedFromDecoder's pulls both fill this same object.
     */
    private var bufferInfo = MediaCodec.BufferInfo()
    private var outputBuffers = OutputBufferCompat(codec)
    private val inputBuffers by lazy { InputBufferCompat(codec) }
    /**
     * Holds -1 until the loop has dequeued its first output buffer.
     */
    private var lastPresentationNs : Long = -1
    /**
     * Kept resettable so that requestStop can wait for the thread and release the codec in the
     * reset block.
     */
    private val encodeLoop = ResettableLazy {
        LoopThread("Encoder " + System.nanoTime()) { loop ->
            while (loop.isRunning && !endOfStream) {
                // Waits only after the track is registered; before that the loop keeps polling so
                // that it can see the format change that registers the track.
                if (!muxer.isStarted && muxerTrackIndex != -1) {
                    Thread.sleep(1)
                    continue
                }
                // A timeout of 0 makes this a non-blocking poll, so the loop spins until output
                // arrives.
                val bufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0)
                when {
                    bufferIndex >= 0 -> {
                        val encodedData = outputBuffers.get(bufferIndex) ?: throw RuntimeException("EncoderOutputBuffer $bufferIndex was null.")

                        // Example: presentationTimeUs 2000 gives 2_000_999 ns, and feedFromDecoder
                        // divides by 1000 again, which gives back 2000.
                        lastPresentationNs= (999L + bufferInfo.presentationTimeUs * 1000) // set Timestamp

                        // Codec config buffers are not written, because the muxer receives the
                        // format through addTrack instead.
                        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) { // dont need codec data.
                        } else {
                            if (bufferInfo.size != 0) {
                                // The window is narrowed to the valid bytes, so the muxer reads
                                // exactly `size` bytes starting at `offset`.
                                encodedData.position(bufferInfo.offset)
                                encodedData.limit(bufferInfo.offset + bufferInfo.size)

                                muxer.writeSampleData(muxerTrackIndex, encodedData, bufferInfo)
                            }
                        }
                        // The buffer goes back to the codec in every case, even when nothing was
                        // written; otherwise the codec runs out of output slots.
                        codec.releaseOutputBuffer(bufferIndex, false)

                        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            endOfStream = true
                        }
                    }
                    // The loop stops only when a stop is requested and the codec has no output
                    // ready, so output still pending is written first.
                    bufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER -> {
                        if (stopRequested) {
                            loop.isRunning = false
                        }
                    }
                    bufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                    }
                    // The track is added from the format the codec actually produces, and after
                    // this call the loop waits for the muxer to start.
                    bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        val newFormat = codec.outputFormat

                        muxerTrackIndex = muxer.addTrack(newFormat)
                    }
                    else -> {
                        Log.w("Encoder", "unexpected result from audioEncoder.dequeueOutputBuffer: $bufferIndex")
                    }
                }
            }
        }
    }

    init {
        muxer.addEncoder(this)
    }

    /**
     * Stop comes before release, and it is called only after the loop has been joined or
     * terminated, because a released codec cannot be dequeued.
     */
    private fun stopAndRelease() {
        codec.stop()
        codec.release()
        decoder?.release()
    }

    /**
     * Returns -1 without a decoder or after end of stream, 0 while the muxer has not started,
     * otherwise the written sample's time in ns, or -1 for the last sample. It needs
     * muxerTrackIndex to be set, for example by ensureTrackAdded.
     */
    fun feedFromDecoder(timeNs: Long): Long {
        val decoder = decoder ?: return -1

        if(!muxer.isStarted) return 0

        if (endOfStream) return -1

        val useEmptySlot = sampleBuffer == null
        val sampleBuffer: ByteBuffer = sampleBuffer ?: decoder.createSampleBuffer().also { sampleBuffer = it }

        // Drops samples older than the last encoded output (but never loops past end of stream)
        // and, on the first call, samples before a key frame. Example: lastPresentationNs
        // 2_000_999 gives 2000 µs, so a sample at 1500 µs is skipped.
        val lastPresentationUs = lastPresentationNs / 1000
        do {
            decoder.pullNextSampleData(sampleBuffer, bufferInfo)
        } while (bufferInfo.presentationTimeUs < lastPresentationUs && bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0 || useEmptySlot && bufferInfo.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME == 0)

        // Feed muxer
        val presentationTimeNs = bufferInfo.presentationTimeUs * 1000
        // Example: with timeNs 5_000_000, a sample at 4000 µs (4_000_000 ns) continues, while one
        // at 5000 µs does not and becomes the last sample.
        val isContinue = presentationTimeNs < timeNs && bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0
        if (!isContinue) {
            // The final sample carries the end-of-stream flag into the muxer, and the flag also
            // blocks later calls.
            bufferInfo.flags = bufferInfo.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
            endOfStream = true
        }

        try {

            muxer.writeSampleData(muxerTrackIndex, sampleBuffer, bufferInfo)
        } catch (ex: IllegalStateException) {
            throw IllegalStateException()
        }

        return if (isContinue) presentationTimeNs else -1
    }

    /**
     * Keeps queueing chunks until encodeChunk reports that the source has reached timeNs or that
     * no input could be queued.
     */
    fun encodeUntil(timeNs: Long, forceEndEOS: Boolean = false) {
        while (encodeChunk(timeNs, forceEndEOS)) {
        }

    }

    /**
     * Queues one raw chunk from the decoder into the codec and returns true only while that
     * chunk's source time is still before timeNs.
     */
    fun encodeChunk(timeNs: Long, forceSetEOS: Boolean): Boolean {
        if (endOfStream) return false

        // Stays MAX_VALUE when no input buffer is obtained, so the check below fails and the call
        // returns false.
        var sourceNs : Long= Long.MAX_VALUE

        // A null decoder makes the elvis branch return false.
        val isContinue = decoder?.pullNextRawData { sourceInfo: BufferInfo, rawData: ByteArray ->
            try {

                // Blocks for at most 500 ms waiting for a free input slot.
                val inputBufferIndex = codec.dequeueInputBuffer(500000)
                when {
                    inputBufferIndex >= 0 -> {
                        val codecInputBuffer = inputBuffers.get(inputBufferIndex)
                                ?: return@pullNextRawData

                        codecInputBuffer.clear()
                        codecInputBuffer.put(rawData)

                        val presentationTimeUs = sourceInfo.presentationTimeUs
                        // Example: with startOffsetNs 2_000_000_000 and a chunk at 2_500_000 µs,
                        // the codec timestamp is 500_000 µs and sourceNs is 500_000_000.
                        val timestampUs = presentationTimeUs - startOffsetNs / 1000
                        sourceNs = (presentationTimeUs * 1000) - startOffsetNs
                        // Chunks before the start offset hand the slot back to the codec empty, so
                        // the codec does not lose the buffer.
                        if (timestampUs < 0) {
                            codec.queueInputBuffer(inputBufferIndex, 0, 0, 0, 0)
                            return@pullNextRawData
                        }

                        // A chunk at or past the end time is still queued, but it carries the
                        // end-of-stream flag so the codec finishes after it.
                        if (presentationTimeUs * 1000 >= endTimeNs) {
                            sourceInfo.flags = sourceInfo.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
                        }

                        codec.queueInputBuffer(inputBufferIndex, 0, rawData.size, timestampUs, sourceInfo.flags)

                    }
                }
            } catch (error: Exception) {
                Log.e("Encoder", "failed to queue audio encoder input", error)
                throw error
            }
        }?: return false

        val sourceNsIsWithinBounds = isContinue && sourceNs < timeNs

        // When forced, an empty end-of-stream buffer is queued once the source is out of bounds;
        // if no slot frees up within 500 ms, none is sent.
        if (forceSetEOS && !sourceNsIsWithinBounds) {
            val eosBufferIndex = codec.dequeueInputBuffer(500000)
            if (eosBufferIndex >= 0) {
                codec.queueInputBuffer(eosBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            }
        }

        return sourceNsIsWithinBounds
    }

    /**
     * Only signals when the output has not ended yet; an exception from the codec is printed, not
     * thrown.
     */
    fun signalEndOfStream() {
        if (!endOfStream) {
            try {
                codec.signalEndOfInputStream()
            } catch (illegalStateException: Exception) {
                illegalStateException.printStackTrace()
            }
        }
    }

    /**
     * The codec is started before the thread, so the loop's first dequeue already sees a running
     * codec.
     */
    fun startEncoding() {
        codec.start()
        encodeLoop.value.start()
    }

    /**
     * Registers the decoder's streaming format as the track when none has been added yet; it needs
     * a decoder to be present.
     */
    fun ensureTrackAdded() {
        try {
            if (muxerTrackIndex < 0) {
                muxerTrackIndex = muxer.addTrack(decoder!!.streamingFormat())
            }
        } catch (ex: IllegalStateException) {
            throw IllegalStateException()
        }
    }

    /**
     * Does nothing if the loop was never created, and in that case the codec is not released here
     * either.
     */
    fun requestStop() {
        if (encodeLoop.isInitialized()) {
            // This is set before the release block, so the loop can leave on its next empty poll
            // (or at the end of the stream): it is waited for, so the output still in the codec is
            // written, and only a loop that cannot finish (a muxer that never starts) is stopped.
            stopRequested = true
            // Order matters: wait for the drain, end the thread, and only then stop and release,
            // so the loop never touches a released codec.
            encodeLoop.reset {
                it.join(DRAIN_TIMEOUT_MS)
                it.terminate(true)
                stopAndRelease()
            }
        }
    }

    companion object {
        /** How long [requestStop] waits for the loop to write what the codec still holds. */
        private const val DRAIN_TIMEOUT_MS = 2_000L
    }
}
