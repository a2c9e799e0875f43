package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodecInfo
import android.media.MediaCodecList

/** The codecs of the device (those fit for regular use), by index. */
object MediaCodecListCompat {
    private val codecs: Array<MediaCodecInfo>
        get() = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos

    @JvmStatic
    val codecCount: Int
        get() = codecs.size

    @JvmStatic
    operator fun get(index: Int): MediaCodecInfo = codecs[index]
}
