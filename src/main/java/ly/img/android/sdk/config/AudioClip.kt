/*
 * Holds the settings of one audio clip read from configuration and, on first access, turns them
 * into the objects the editor uses. nativeAsset is an AudioItem with the clip's audio source and
 * metadata, and nativeItem is an f_2 list entry with an optional thumbnail. Both are lazy, so
 * field changes made after first access are not seen.
 */
package ly.img.android.sdk.config

import app.audio.AudioItem
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem as f_2

/**
 * The Class `AudioClip` is used to define an audio clip.
 */
class AudioClip internal constructor() {

    var identifier: String? = null

    var audioURI: AssetURI? = null

    var title: String? = null


    var artist: String? = null


    /**
     * -1 is kept when no duration is configured and is passed on to AudioItem unchanged.
     */
    var duration: Int = -1


    var thumbnailURI: AssetURI? = null

    val nativeAsset: AudioItem by lazy {

        val itemId = identifier ?: throw RuntimeException("AudioClip needs a identifier")
        val audioUri = audioURI?.uri ?: throw RuntimeException("AudioClip needs a valid audioURI")

        val audioSource : AudioSource  = AudioSource.create(
            audioUri
        )


        AudioItem (
            itemId, audioSource,title,artist,duration)
    }

    val nativeItem: f_2 by lazy {
        val itemId = identifier ?: throw RuntimeException("AudioClip needs a identifier")

        val audioUri = thumbnailURI?.uri
        val audioSource = if (audioUri == null) null else ImageSource.create(
            audioUri
        )

        f_2(
            itemId, audioSource
        )
    }
}
