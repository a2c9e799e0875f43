package app.audio

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.AudioSource
import app.util.assignTo

@SuppressLint("ParcelCreator")
class AudioItem : AudioAsset {
    /**
     * metadataFallbackEnabled and coverEnabled are shared by every AudioItem. Changing them
     * affects the resolved values and cover of all items.
     */
    companion object {
        /**
         * If a missing title, artist or duration is fetched from the audio source.
         */
        @JvmField
        var metadataFallbackEnabled = true

        /**
         * If the cover is fetched via [AudioSource.fetchMetadata].
         */
        @JvmField
        var coverEnabled = true

        @JvmField
        val CREATOR = object : Parcelable.Creator<AudioItem> {
            override fun createFromParcel(parcel: Parcel) = AudioItem(parcel)
            override fun newArray(size: Int): Array<AudioItem?> = arrayOfNulls(size)
        }
    }

    /**
     * The audio source.
     */
    val audioSource: AudioSource

    /**
     * The artist of the audio. If not set, it will be retrieved using [AudioSource.fetchMetadata].
     */
    val resolvedArtist: String
        get() = artist ?: if (!metadataFallbackEnabled) {
            ""
        } else {
            // Reached only when artist is null and the fallback is on. A null fetched artist reads
            // as an empty string.
            audioSource.fetchMetadata().artist.assignTo(::artist)
                    ?: ""
        }

    /**
     * The cover of the audio, retrieved using [AudioSource.fetchMetadata].
     */
    val cover: Bitmap?
        get() =
            if (coverEnabled) audioSource.fetchMetadata().cover else null

    /**
     * The duration of the audio in seconds. If not set, it will be retrieved using
     * [AudioSource.fetchFormatInfo].
     */
    val resolvedDurationInSeconds: Int
        get() = durationInSeconds.takeIf { it > 0 } ?: if (!metadataFallbackEnabled) {
            -1
        } else {
            // Reached only when the stored duration is 0 or less and the fallback is on. Missing
            // format info gives -1.
            (audioSource.fetchFormatInfo()?.durationInSeconds ?: -1).assignTo(::durationInSeconds)
        }

    /**
     * The title of the audio. If not set, it will be retrieved using [AudioSource.fetchMetadata].
     */
    val resolvedTitle: String
        get() = title ?: if (!metadataFallbackEnabled) {
            ""
        } else {
            // Follows the same rules as resolvedArtist, applied to title.
            audioSource.fetchMetadata().title.assignTo(::title)
                    ?: ""
        }

    override fun describeContents() = 0

    var title: String? = null
    var artist: String? = null
    private var durationInSeconds: Int = -1

    override fun getItemClass() = AudioItem::class.java

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)

        // These follow the base fields, in the order the Parcel constructor reads them back.
        dest.writeParcelable(audioSource, flags)
        dest.writeString(title)
        dest.writeString(artist)
        dest.writeInt(durationInSeconds)
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Throws if the parcel holds no audio source.
        audioSource = parcel.readParcelable(AudioSource::class.java.classLoader)!!
        title = parcel.readString()
        artist = parcel.readString()
        durationInSeconds = parcel.readInt()
    }

    /**
     * The constructor for the [AudioItem] class.
     *
     * @param id          The unique id of the item.
     * @param audioSource The audio source.
     * @param title       The title of the audio.
     * @param artist      The artist of the audio.
     * @param duration    The duration of the audio.
     */
    constructor(id: String, audioSource: AudioSource, title: String?,
                artist: String?, duration: Int) : super(id) {
        this.audioSource = audioSource
        this.artist = artist
        this.title = title
        this.durationInSeconds = duration
    }
}
