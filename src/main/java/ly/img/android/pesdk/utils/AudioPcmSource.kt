package ly.img.android.pesdk.utils

import android.media.MediaFormat
import android.util.Log
import app.sampling.ChannelReducers
import app.util.getIntOr
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.MediaDecoder
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The sound of an [AudioSource] as 16-bit PCM at any sample rate and channel count. The track is
 * decoded through [MediaDecoder] (MediaExtractor + MediaCodec) into a window of source frames that
 * follows the reads; each read maps the source channels to the wanted ones
 * ([ChannelReducers]) and resamples them (linear interpolation) to the wanted rate.
 *
 * @param isForPreview a preview jumps (seeks the decoder) when a read lies more than a second past
 *   the decoded audio; otherwise the decoder reads through to it, which keeps every sample exact.
 */
class AudioPcmSource @JvmOverloads constructor(
    val audioSource: AudioSource,
    val isForPreview: Boolean = false
) : AudioDataSource {

    private val lock = ReentrantLock()

    private var decoder: MediaDecoder? = null
    private var endOfStream = false

    private var sourceRate = 0
    private var sourceChannels = 0

    /** Decoded source frames, interleaved, covering [windowStart] until [windowEnd] (source frames). */
    private var window = ShortArray(0)
    private var windowStart = 0L
    private var windowFrames = 0
    private val windowEnd: Long
        get() = windowStart + windowFrames

    /** Where the next decoded chunk goes (source frames); -1 places it by its timestamp. */
    private var decodePosition = 0L
    private var pendingSeekUs = -1L

    private var channelBuffer = ShortArray(0)
    private var reducerChannels = -1
    private var reducer: (Int) -> Short = { 0 }

    private fun ensureFormat(): Boolean {
        if (sourceRate > 0 && sourceChannels > 0) return true
        val info = audioSource.fetchFormatInfo() ?: return false
        sourceRate = info.sampleRate
        sourceChannels = info.channelCount
        return sourceRate > 0 && sourceChannels > 0
    }

    private fun openDecoder(): MediaDecoder? {
        decoder?.let { return it }
        if (endOfStream) return null
        return try {
            audioSource.createDecoder().also {
                decoder = it
                if (pendingSeekUs > 0) {
                    it.seekTo(pendingSeekUs)
                    decodePosition = -1
                } else {
                    decodePosition = 0
                }
                pendingSeekUs = -1
            }
        } catch (e: IOException) {
            Log.w(TAG, "Audio of $audioSource can not be decoded", e)
            endOfStream = true
            null
        }
    }

    private fun clearWindow() {
        windowStart = 0
        windowFrames = 0
    }

    /** Drops the decoded audio and makes the decoder go on from [frame] (source frames). */
    private fun reposition(frame: Long) {
        clearWindow()
        endOfStream = false
        val timeUs = frame * 1_000_000L / sourceRate
        val current = decoder
        if (current == null) {
            pendingSeekUs = timeUs
        } else {
            current.seekTo(timeUs)
            decodePosition = -1
        }
    }

    /** Drops the frames before [frame] from the window. */
    private fun dropBefore(frame: Long) {
        if (windowFrames == 0 || frame <= windowStart) return
        val drop = minOf(windowFrames.toLong(), frame - windowStart).toInt()
        System.arraycopy(window, drop * sourceChannels, window, 0, (windowFrames - drop) * sourceChannels)
        windowFrames -= drop
        windowStart += drop
    }

    private fun append(presentationTimeUs: Long, data: ByteArray, format: MediaFormat) {
        val rate = format.getIntOr(MediaFormat.KEY_SAMPLE_RATE, sourceRate)
        val channels = format.getIntOr(MediaFormat.KEY_CHANNEL_COUNT, sourceChannels)
        if (rate != sourceRate || channels != sourceChannels) {
            // The decoder reports another format than the container (for example HE-AAC): the
            // decoded window no longer fits and is dropped.
            if (windowFrames > 0) decodePosition = windowEnd * rate / sourceRate
            sourceRate = rate
            sourceChannels = channels
            reducerChannels = -1
            clearWindow()
        }
        val samples = ByteBuffer.wrap(data).order(AudioSource.PCM_BYTE_ORDER).asShortBuffer()
        val frames = samples.remaining() / sourceChannels
        if (frames == 0) return

        val chunkStart = if (decodePosition < 0) presentationTimeUs * sourceRate / 1_000_000L else decodePosition
        if (windowFrames == 0) {
            windowStart = chunkStart
        }
        val needed = (windowFrames + frames) * sourceChannels
        if (window.size < needed) {
            window = window.copyOf(maxOf(needed, window.size * 2))
        }
        samples.get(window, windowFrames * sourceChannels, frames * sourceChannels)
        windowFrames += frames
        decodePosition = windowEnd
    }

    /**
     * Makes the window hold the source frames from [first] until [end] (or up to the end of the
     * track).
     */
    private fun decodeRange(first: Long, end: Long) {
        val from = first.coerceAtLeast(0)
        if (end <= from) return
        val maxGap = if (isForPreview) sourceRate.toLong() else Long.MAX_VALUE
        if (from < windowStart || from - windowEnd > maxGap) {
            reposition(from)
        }
        dropBefore(from)
        while (windowEnd < end && !endOfStream) {
            val current = openDecoder() ?: break
            val delivered = current.pullNextRawData { info, data ->
                append(info.presentationTimeUs, data, current.rawFormat)
                dropBefore(from)
            }
            if (!delivered) endOfStream = true
        }
    }

    private fun readerFor(channels: Int): (Int) -> Short {
        if (channelBuffer.size < sourceChannels || reducerChannels != channels) {
            // Some readers look at more samples than a frame of their channel count holds; the
            // extra places stay 0.
            channelBuffer = ShortArray(maxOf(sourceChannels, MIN_CHANNEL_BUFFER))
            reducer = ChannelReducers(channelBuffer, sourceChannels).reducers(channels)
            reducerChannels = channels
        }
        return reducer
    }

    /** Writes source frame [frame] mapped to [channels] output channels into [out]. */
    private fun mappedFrame(frame: Long, channels: Int, out: FloatArray) {
        if (frame < windowStart || frame >= windowEnd) {
            out.fill(0f, 0, channels)
            return
        }
        val reader = readerFor(channels)
        System.arraycopy(window, ((frame - windowStart) * sourceChannels).toInt(), channelBuffer, 0, sourceChannels)
        for (c in 0 until channels) {
            out[c] = reader(c).toFloat()
        }
    }

    override fun readData(dst: ShortArray, fromInPCM: Long, sampleRate: Int, channels: Int): Long = lock.withLock {
        val frames = if (channels > 0) dst.size / channels else 0
        if (frames == 0 || sampleRate <= 0 || !ensureFormat()) {
            dst.fill(0)
            return fromInPCM + frames
        }
        val firstSource = Math.floorDiv(fromInPCM * sourceRate, sampleRate.toLong())
        val lastSource = Math.floorDiv((fromInPCM + frames - 1) * sourceRate, sampleRate.toLong()) + 1
        decodeRange(firstSource, lastSource + 1)

        val a = FloatArray(channels)
        val b = FloatArray(channels)
        var loaded = Long.MIN_VALUE
        for (i in 0 until frames) {
            val position = (fromInPCM + i) * sourceRate
            val frame = Math.floorDiv(position, sampleRate.toLong())
            val fraction = (position - frame * sampleRate).toFloat() / sampleRate
            if (frame != loaded) {
                if (frame == loaded + 1) b.copyInto(a) else mappedFrame(frame, channels, a)
                mappedFrame(frame + 1, channels, b)
                loaded = frame
            }
            for (c in 0 until channels) {
                val value = a[c] + (b[c] - a[c]) * fraction
                dst[i * channels + c] = Math.round(value).coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort()
            }
        }
        dst.fill(0, frames * channels, dst.size)
        fromInPCM + frames
    }

    override fun fillBuffer(bufferSize: Long, fromInNano: Long, sampleRate: Int) = lock.withLock {
        if (!ensureFormat() || sampleRate <= 0) return
        val first = timeToSampleIndex(fromInNano, sourceRate)
        decodeRange(first, first + bufferSize * sourceRate / sampleRate + 2)
    }

    /** Moves the decoder to [timeInNano], where the next reads are expected. */
    fun seekTo(timeInNano: Long) = lock.withLock {
        if (!ensureFormat()) return
        reposition(timeToSampleIndex(timeInNano.coerceAtLeast(0), sourceRate))
    }

    override fun seek(timeInNano: Long) = seekTo(timeInNano)

    override fun release() = lock.withLock {
        decoder?.release()
        decoder = null
        endOfStream = false
        pendingSeekUs = -1
        decodePosition = 0
        clearWindow()
        window = ShortArray(0)
    }

    companion object {
        private const val TAG = "AudioPcmSource"
        private const val MIN_CHANNEL_BUFFER = 8
        private const val NANOS_PER_SECOND = 1_000_000_000L

        /** The frame at [timeInNano] at [sampleRate] (the frame playing then). */
        @JvmStatic
        fun timeToSampleIndex(timeInNano: Long, sampleRate: Int): Long =
            Math.floorDiv(timeInNano * sampleRate, NANOS_PER_SECOND)

        /** The frame index at [timeInNano]; the same as [timeToSampleIndex]. */
        @JvmStatic
        fun timeToIndex(timeInNano: Long, sampleRate: Int): Long = timeToSampleIndex(timeInNano, sampleRate)

        /** The time (nanoseconds) at which frame [index] at [sampleRate] starts. */
        @JvmStatic
        fun indexToTime(index: Long, sampleRate: Int): Long = index * NANOS_PER_SECOND / sampleRate

        /** How long [bufferSizeInBytes] bytes of 16-bit PCM with [channels] channels play (nanoseconds). */
        @JvmStatic
        fun bufferSizeToTime(bufferSizeInBytes: Int, sampleRate: Int, channels: Int): Long =
            indexToTime(bufferSizeInBytes / (2L * channels), sampleRate)

        /** The number of frames that [durationInNano] takes at [sampleRate]. */
        @JvmStatic
        fun calculateSampleCount(durationInNano: Long, sampleRate: Int): Long =
            timeToSampleIndex(durationInNano, sampleRate)
    }
}
