package mediacodec

import android.media.MediaCodec
import android.media.MediaFormat
import app.codec.AudioEncoderFactory

/**
 * An encoder that takes its input from buffers (raw PCM), made and configured by
 * [AudioEncoderFactory] from the wanted [MediaFormat]. [format] is the format it was configured
 * with: where the factory had to fall back to other values, the sample rate and channel count are
 * the codec's, so its input is fed at those.
 */
class CodecWrapper(requestedFormat: MediaFormat) {

    /** The codec itself. */
    val native: MediaCodec = AudioEncoderFactory.createEncoder(requestedFormat)

    /** The wanted format, with the input sample rate and channel count the codec was configured for. */
    val format: MediaFormat = MediaFormat().apply {
        for (key in requestedFormat.keys) {
            when (requestedFormat.getValueTypeForKey(key)) {
                MediaFormat.TYPE_INTEGER -> setInteger(key, requestedFormat.getInteger(key))
                MediaFormat.TYPE_LONG -> setLong(key, requestedFormat.getLong(key))
                MediaFormat.TYPE_FLOAT -> setFloat(key, requestedFormat.getFloat(key))
                MediaFormat.TYPE_STRING -> setString(key, requestedFormat.getString(key))
                MediaFormat.TYPE_BYTE_BUFFER -> setByteBuffer(key, requestedFormat.getByteBuffer(key))
            }
        }
        val configured = try {
            native.inputFormat
        } catch (e: IllegalStateException) {
            null
        }
        if (configured != null) {
            for (key in arrayOf(MediaFormat.KEY_SAMPLE_RATE, MediaFormat.KEY_CHANNEL_COUNT)) {
                if (configured.containsKey(key)) setInteger(key, configured.getInteger(key))
            }
        }
    }

    private var lastPresentationTimeUs = 0L

    fun start() = native.start()

    fun stop() = native.stop()

    fun release() = native.release()

    fun dequeueInputBuffer(timeoutUs: Long): Int = native.dequeueInputBuffer(timeoutUs)

    fun queueInputBuffer(index: Int, offset: Int, size: Int, presentationTimeUs: Long, flags: Int) {
        lastPresentationTimeUs = maxOf(lastPresentationTimeUs, presentationTimeUs)
        native.queueInputBuffer(index, offset, size, presentationTimeUs, flags)
    }

    fun dequeueOutputBuffer(info: MediaCodec.BufferInfo, timeoutUs: Long): Int = native.dequeueOutputBuffer(info, timeoutUs)

    fun releaseOutputBuffer(index: Int, render: Boolean) = native.releaseOutputBuffer(index, render)

    /**
     * Ends the input. [MediaCodec.signalEndOfInputStream] serves surface input only, so this queues
     * an empty buffer flagged as the end of the stream, waiting up to [END_TIMEOUT_US] for a free
     * input buffer.
     *
     * @throws IllegalStateException when no input buffer came free in time.
     */
    fun signalEndOfInputStream() {
        var waitedUs = 0L
        while (waitedUs < END_TIMEOUT_US) {
            val index = native.dequeueInputBuffer(END_POLL_US)
            if (index >= 0) {
                native.queueInputBuffer(index, 0, 0, lastPresentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                return
            }
            waitedUs += END_POLL_US
        }
        throw IllegalStateException("No input buffer free to end the stream of ${native.name}")
    }

    companion object {
        private const val END_POLL_US = 10_000L
        private const val END_TIMEOUT_US = 1_000_000L
    }
}
