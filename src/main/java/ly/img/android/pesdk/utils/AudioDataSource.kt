package ly.img.android.pesdk.utils

/**
 * A source of 16-bit PCM audio, read at whatever sample rate and channel count the reader asks for.
 * Positions are sample indices (frames) at the reader's sample rate: index `i` at rate `r` is the
 * time `i / r` seconds.
 */
interface AudioDataSource {

    /**
     * Prepares the audio from [fromInNano] on, so that reads of about [bufferSize] frames at
     * [sampleRate] from there do not wait for decoding.
     */
    fun fillBuffer(bufferSize: Long, fromInNano: Long, sampleRate: Int)

    /**
     * Fills all of [dst] with interleaved samples of [channels] channels at [sampleRate], the first
     * frame being frame [fromInPCM]. Where there is no audio the samples are 0 (silence).
     *
     * @return the frame index to read from next: [fromInPCM] + dst.size / channels.
     */
    fun readData(dst: ShortArray, fromInPCM: Long, sampleRate: Int, channels: Int): Long

    /** Moves the decoding to the time [timeInNano] (nanoseconds), where the next reads are expected. */
    fun seek(timeInNano: Long)

    /** Releases the decoders; a later read starts them again. */
    fun release()
}
