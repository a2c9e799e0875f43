package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.LayoutRes

import java.util.UUID

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource

import res.Layouts

/**
 * This item holds a [VideoSource].
 *
 * @param id a unique identifier of the item. If null, a random UUID is generated.
 * @param videoSource the [VideoSource] of this item.
 * @param imageSource [ImageSource] to display the thumbnail. If null, one is created from the [VideoSource].
 */
open class VideoItem : IdItem {
    val videoSource: VideoSource

    /**
     * A null id gets a random UUID, so two such items never share an id. The name is always null.
     * With no thumbnail, one is built from the video source.
     */
    constructor(id: String?, videoSource: VideoSource, imageSource: ImageSource?) : super(id ?: UUID.randomUUID().toString(), null, imageSource
            ?: ImageSource.create(videoSource)) {
        this.videoSource = videoSource
    }

    /**
     * Reads superclass fields first, then videoSource, matching writeToParcel. A missing source
     * throws.
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        videoSource = parcel.readParcelable(VideoSource::class.java.classLoader)!!
    }

    /**
     * Every video item uses the same layout, whatever its source.
     */
    @get:LayoutRes
    override val layout: Int
        get() = Layouts.videoItem

    override val isSelectable: Boolean
        get() = true

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(videoSource, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoItem?> = object : Parcelable.Creator<VideoItem?> {
            override fun createFromParcel(source: Parcel): VideoItem? {
                return VideoItem(source)
            }

            override fun newArray(size: Int): Array<VideoItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
