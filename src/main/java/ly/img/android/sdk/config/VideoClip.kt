package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.ui.panels.item.VideoItem

/**
 * A video clip of the video library.
 */
class VideoClip {
    var identifier: String? = null

    var videoURI: AssetURI? = null

    var thumbnailURI: AssetURI? = null

    /**
     * The library entry, built on first access; throws a RuntimeException without a videoURI.
     */
    val nativeItem: VideoItem by lazy {
        val videoUri = videoURI?.uri ?: throw RuntimeException("VideoClip needs a valid videoURI")
        VideoItem(identifier, VideoSource.create(videoUri), thumbnailURI?.uri?.let { ImageSource.create(it) })
    }
}
