/*
 * Holds the image and video export parameters that ConfigLoader fills from a configuration map,
 * and the enums for their format and codec. ConfigLoader reads each enum through its forValue: an
 * unknown string throws IOException there, which ConfigLoader logs and skips, so the property
 * stays null.
 */
package ly.img.android.sdk.config

import java.io.IOException

/** Image export parameters. */
class Image {
    /** JPEG quality from 0 to 1. */
    var quality: Number? = null

    var format: ImageFormat? = null
}

/** Video export parameters. */
class Video {
    var bitRate: Number? = null

    var codec: VideoCodec? = null

    var format: VideoFormat? = null
}

/**
 * The constructor string is the configuration's name for a constant; toValue returns it, so
 * forValue(IMAGE_PNG.toValue()) gives IMAGE_PNG back.
 */
enum class ImageFormat(private val value: String) {
    IMAGE_JPEG("image/jpeg"),
    IMAGE_PNG("image/png"),
    IMAGE_HEIF("image/heif"),
    IMAGE_TIFF("image/tiff");

    fun toValue(): String = value

    /**
     * Matching is exact and case-sensitive: "image/jpeg" gives IMAGE_JPEG, while "image/jpg" or
     * "IMAGE/JPEG" throws.
     */
    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): ImageFormat = values().firstOrNull { it.value == value }
            ?: throw IOException("Cannot deserialize ImageFormat")
    }
}

enum class VideoCodec(private val value: String) {
    VP8("vp8"),
    H264("h264"),
    HEVC("hevc");

    fun toValue(): String = value

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): VideoCodec = values().firstOrNull { it.value == value }
            ?: throw IOException("Cannot deserialize VideoCodec")
    }
}

enum class VideoFormat(private val value: String) {
    VIDEO_MP4("video/mp4"),
    VIDEO_QUICKTIME("video/quicktime");

    fun toValue(): String = value

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): VideoFormat = values().firstOrNull { it.value == value }
            ?: throw IOException("Cannot deserialize VideoFormat")
    }
}
