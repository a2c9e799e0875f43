package ly.img.android.pesdk.backend.decoder

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import app.util.getIntOr
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import java.nio.ByteBuffer

/**
 * Reads one track of a media file: either its encoded samples as stored
 * ([pullNextSampleData], for copying them unchanged) or its decoded raw data through a
 * [MediaCodec] decoder ([pullNextRawData]). Takes ownership of the extractor.
 */
class MediaDecoder(private val extractor: MediaExtractor, private val trackIndex: Int) {
    private val format: MediaFormat = extractor.getTrackFormat(trackIndex)
    private var codec: MediaCodec? = null
    private var inputBuffers: InputBufferCompat? = null
    private var outputBuffers: OutputBufferCompat? = null
    private val codecInfo = MediaCodec.BufferInfo()
    private val rawInfo = BufferInfo()
    private var inputDone = false
    private var outputDone = false
    private var lastSampleTimeUs = 0L

    init {
        extractor.selectTrack(trackIndex)
    }

    /** The format of the track as stored, as a muxer needs it to copy samples. */
    fun streamingFormat(): MediaFormat = format

    /**
     * The format of the raw data [pullNextRawData] hands out: the decoder's output format once it
     * runs (a decoder may change sample rate or channel count), the track format before.
     */
    val rawFormat: MediaFormat
        get() = try {
            codec?.outputFormat ?: format
        } catch (e: IllegalStateException) {
            format
        }

    /** A buffer large enough for any sample of the track. */
    fun createSampleBuffer(): ByteBuffer =
            ByteBuffer.allocateDirect(format.getIntOr(MediaFormat.KEY_MAX_INPUT_SIZE, DEFAULT_SAMPLE_BUFFER_SIZE)
                    .coerceAtLeast(MIN_SAMPLE_BUFFER_SIZE))

    /**
     * Reads the next encoded sample into [buffer] and describes it in [info]. At the end of the
     * track [info] holds size 0 and [MediaCodec.BUFFER_FLAG_END_OF_STREAM].
     */
    fun pullNextSampleData(buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        buffer.clear()
        val size = extractor.readSampleData(buffer, 0)
        if (size < 0) {
            info.set(0, 0, lastSampleTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            return
        }
        lastSampleTimeUs = extractor.sampleTime
        val flags = if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
        info.set(0, size, lastSampleTimeUs, flags)
        buffer.position(0)
        buffer.limit(size)
        extractor.advance()
    }

    private fun decoder(): MediaCodec = codec ?: MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!).also {
        it.configure(format, null, null, 0)
        it.start()
        codec = it
        inputBuffers = InputBufferCompat(it)
        outputBuffers = OutputBufferCompat(it)
    }

    private fun feedInput(codec: MediaCodec) {
        if (inputDone) return
        val index = codec.dequeueInputBuffer(TIMEOUT_US)
        if (index < 0) return
        val buffer = inputBuffers!![index] ?: return
        buffer.clear()
        val size = extractor.readSampleData(buffer, 0)
        if (size < 0) {
            codec.queueInputBuffer(index, 0, 0, lastSampleTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            inputDone = true
        } else {
            lastSampleTimeUs = extractor.sampleTime
            codec.queueInputBuffer(index, 0, size, lastSampleTimeUs, 0)
            extractor.advance()
        }
    }

    /**
     * Decodes until the next chunk of raw data comes out and hands it to [block] with its timing.
     *
     * @return false once the track has ended (then [block] is not called), true otherwise.
     */
    fun pullNextRawData(block: (info: BufferInfo, data: ByteArray) -> Unit): Boolean {
        if (outputDone) return false
        val codec = decoder()
        var idleRounds = 0
        while (true) {
            feedInput(codec)
            val index = codec.dequeueOutputBuffer(codecInfo, TIMEOUT_US)
            if (index >= 0) {
                val endOfStream = codecInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                val delivered = codecInfo.size > 0
                if (delivered) {
                    val buffer = outputBuffers!![index]
                    val data = ByteArray(codecInfo.size)
                    if (buffer != null) {
                        buffer.position(codecInfo.offset)
                        buffer.limit(codecInfo.offset + codecInfo.size)
                        buffer.get(data)
                    }
                    block(rawInfo.set(codecInfo), data)
                }
                codec.releaseOutputBuffer(index, false)
                if (endOfStream) {
                    outputDone = true
                    return delivered
                }
                if (delivered) return true
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = OutputBufferCompat(codec)
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER && inputDone && ++idleRounds > MAX_IDLE_ROUNDS) {
                // The decoder swallowed the end of stream without reporting it.
                outputDone = true
                return false
            }
        }
    }

    /** Moves to the sync sample at or before [timeUs] and drops what the decoder holds. */
    fun seekTo(timeUs: Long) {
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        lastSampleTimeUs = timeUs
        inputDone = false
        outputDone = false
        codec?.flush()
    }

    fun release() {
        codec?.let {
            try {
                it.stop()
            } catch (e: IllegalStateException) {
            }
            it.release()
        }
        codec = null
        extractor.release()
    }

    companion object {
        private const val TIMEOUT_US = 10_000L
        private const val MAX_IDLE_ROUNDS = 50
        private const val DEFAULT_SAMPLE_BUFFER_SIZE = 1024 * 1024
        private const val MIN_SAMPLE_BUFFER_SIZE = 64 * 1024
    }
}
