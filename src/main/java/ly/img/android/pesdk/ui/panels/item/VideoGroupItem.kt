/*
 * Groups a list of VideoItem under an id and a name, and picks a row layout based on whether a
 * thumbnail source was given. Both public constructors copy the given list into a new ItemList.
 * The Parcel constructor first lets the superclass read its fields, then reads the list and then
 * the layout id, in the same order writeToParcel writes them.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.LayoutRes

import app.audio.AudioAsset

import callbacks.Callback

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.ItemList

import res.Drawables
import res.Layouts

/**
 * This group item contains the group name and a list of [VideoItem].
 *
 * @param id  unique identifier of the [VideoGroupItem]
 * @param name   the name of the group
 * @param data  the list of [VideoItem] of this group
 * @param source a [ImageSource] to display the thumbnail
 */
open class VideoGroupItem : IdItem {
    private val items: ItemList<VideoItem>

    @LayoutRes
    final override val layout: Int

    /**
     * Without an explicit source, the group uses the default group thumbnail drawable and the
     * plain group layout.
     */
    constructor(id: String, name: String, data: List<VideoItem>) : super(id, name, ImageSource.create(Drawables.defaultVideoGroupThumbnail)) {
        this.items = ItemList()
        items.setAll(data)
        this.layout = Layouts.videoGroupItem
    }

    constructor(id: String, name: String, source: ImageSource?, data: List<VideoItem>) : super(id, name, source) {
        this.items = ItemList()
        items.setAll(data)
        this.layout = Layouts.videoGroupThumbnailItem
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        // The !! throws if the parcel holds a null list at this position.
        items = parcel.readParcelable(VideoItem::class.java.classLoader)!!
        layout = parcel.readInt()
    }

    override fun <T : AudioAsset> resolve(configMap: Callback<T>): T {
        return super.resolve(configMap)
    }

    /**
     * Returns the internal list itself, not a copy, so a caller's changes alter this group's
     * contents, equality and hash.
     */
    fun getVideoItems(): ArrayList<VideoItem> {
        return items
    }

    override fun equals(other: Any?): Boolean {
        if (other !is VideoGroupItem) return false
        return id == other.id && items == other.items
    }

    override fun hashCode(): Int {
        // Hashes only the items; groups that are equal always have equal items, so this stays
        // consistent with equals.
        return items.hashCode()
    }

    override val isSelectable: Boolean
        get() = true

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(items, flags)
        dest.writeInt(layout)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoGroupItem?> = object : Parcelable.Creator<VideoGroupItem?> {
            override fun createFromParcel(source: Parcel): VideoGroupItem? {
                return VideoGroupItem(source)
            }

            override fun newArray(size: Int): Array<VideoGroupItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
