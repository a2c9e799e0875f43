package ly.img.android.sdk.config

/**
 * A category of audio clips.
 */
class AudioClipCategory {
    var identifier: String? = null
    var name: String? = null
    var thumbnailURI: URI? = null
    var items: Array<AudioClip>? = null
}
