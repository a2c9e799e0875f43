package ly.img.android.pesdk.backend.decoder

import android.media.MediaCodec

/**
 * The timing and flags of one decoded chunk, handed to [MediaDecoder.pullNextRawData] callers.
 * A caller may add flags (for example [MediaCodec.BUFFER_FLAG_END_OF_STREAM]) before passing it on.
 */
class BufferInfo(
        var presentationTimeUs: Long = 0L,
        var flags: Int = 0,
        var size: Int = 0
) {
    val isEndOfStream: Boolean
        get() = flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0

    fun set(info: MediaCodec.BufferInfo): BufferInfo {
        presentationTimeUs = info.presentationTimeUs
        flags = info.flags
        size = info.size
        return this
    }
}
