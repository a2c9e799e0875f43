package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodec
import mediacodec.CodecWrapper
import java.nio.ByteBuffer

/** The input buffers of a started [MediaCodec], by index. */
class InputBufferCompat(private val codec: MediaCodec) {
    constructor(codec: CodecWrapper) : this(codec.native)

    operator fun get(index: Int): ByteBuffer? = codec.getInputBuffer(index)
}
