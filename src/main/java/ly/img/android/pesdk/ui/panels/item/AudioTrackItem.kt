/*
 * Represents one audio track in a list, made from an id and a thumbnail source, with no name
 * passed to the parent. It picks its own row layout and AudioTrackViewHolder for display, and it
 * is selectable. It finds its audio data through resolve on a lookup the caller supplies.
 * Parceling writes nothing beyond the parent's fields, and CREATOR rebuilds the item through the
 * protected parcel constructor.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import app.audio.AudioItem
import audiores.ItemLayoutIds
import callbacks.Callback
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.viewholder.AudioTrackViewHolder

open class AudioTrackItem : IdItem {
    constructor(
        id: String?,
        source: ImageSource?
    ) : super(id, null, source)

    override val layout: Int
        get() = ItemLayoutIds.c

    override val viewHolderClass: Class<out AudioTrackViewHolder>
        get() = AudioTrackViewHolder::class.java

    override fun describeContents(): Int {
        return 0
    }

    override val isSelectable: Boolean
        get() = true

    /** The audio asset of this track, looked up in the given asset map (null if missing). */
    fun getTrackAsset(audioAssets: Callback<AudioItem>): AudioItem? = resolve(audioAssets)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
    }

    /**
     * This reads exactly the fields the parent's writeToParcel wrote, since this class adds none.
     */
    protected constructor(parcel: Parcel) : super(parcel)

    companion object {

		@JvmField
		val CREATOR: Parcelable.Creator<AudioTrackItem> =
			object : Parcelable.Creator<AudioTrackItem> {
				override fun createFromParcel(source: Parcel): AudioTrackItem {
					return AudioTrackItem(source)
				}

				override fun newArray(size: Int): Array<AudioTrackItem?> {
					return arrayOfNulls(size)
				}
			}
    }
}
