/*
 * A named group of audio tracks that is itself a selectable list item. Each constructor copies the
 * given tracks into a new ItemList and fixes the layout. Without an image source the group gets a
 * default icon and ItemLayoutIds.b; with a source it uses that source and ItemLayoutIds.a. Two
 * groups are equal only when both the id and the tracks match. The parcel stores the track list
 * and then the layout after the parent's fields.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import audiores.ItemDrawableIds
import audiores.ItemLayoutIds
import app.audio.AudioAsset as AbstractAsset
import callbacks.Callback
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.ItemList

open class ItemGroup : IdItem {
    private val items: ItemList<AudioTrackItem>
    final override val layout: Int

    @JvmOverloads
    constructor(
        id: String,
        name: String,
        data: List<AudioTrackItem>
    ) : super(id, name, ImageSource.create(ItemDrawableIds.c)) {
        // Copies into a new list, so later additions to or removals from the caller's list do not
        // reach the group.
        items = ItemList<AudioTrackItem>()
        items.addAll(data)
        layout = ItemLayoutIds.b
    }

    @JvmOverloads
    constructor(
        id: String,
        name: String,
        source: ImageSource?,
        data: List<AudioTrackItem>
    ) : super(id, name, source) {
        items = ItemList<AudioTrackItem>()
        items.addAll(data)
        layout = ItemLayoutIds.a
    }

    override fun <T : AbstractAsset?> resolve(configMap: Callback<T>): T? {
        return super.resolve(configMap)
    }

    /**
     * Returns the group's own list, not a copy, so callers that change it change the group.
     */
    fun getItems(): ArrayList<AudioTrackItem> {
        return items
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        return if (other is ItemGroup)
            id == other.id && items == other.items
        else false
    }

    /**
     * Hashes only items. Equal groups always have equal items, so they still hash alike.
     */
    override fun hashCode(): Int {
        return items.hashCode()
    }

    override val isSelectable: Boolean
        get() = true

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(items, flags)
        dest.writeInt(layout)
    }

    /**
     * Reads items then layout, matching the write order; the !! throws if no list was stored.
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        items = parcel.readParcelable(AudioTrackItem::class.java.classLoader)!!
        layout = parcel.readInt()
    }

    companion object {

		@JvmField
		val CREATOR: Parcelable.Creator<ItemGroup> = object : Parcelable.Creator<ItemGroup> {
			override fun createFromParcel(source: Parcel): ItemGroup {
				return ItemGroup(source)
			}

			override fun newArray(size: Int): Array<ItemGroup?> {
				return arrayOfNulls(size)
			}
		}
    }
}
