package ly.img.android.sdk.config

/**
 * A category of video clips of the video library.
 */
class VideoClipCategory {
    var identifier: String? = null
    var name: String? = null
    var thumbnailURI: URI? = null
    var items: Array<VideoClip>? = null
}
