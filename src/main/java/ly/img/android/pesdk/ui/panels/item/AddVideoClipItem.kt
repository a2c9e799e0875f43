/*
 * Describes the fixed "add video clip" entry, which has one preset id, name resource and icon, its
 * own layout and no selection. Equality depends only on the id, and the parcel holds nothing
 * beyond the parent's fields.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import compositionres.ClipItemNameIds
import compositionres.ClipLayoutIds
import ly.img.android.pesdk.backend.decoder.ImageSource
import uires.DrawableIds

open class AddVideoClipItem : IdItem {
    constructor() : super(
        "imgly_add_video_clip",
        ClipItemNameIds.a,
        ImageSource.create(DrawableIds.j)
    )

    /**
     * Only ids are compared. Every instance made by the no-argument constructor gets the same
     * preset id, so any two such instances are equal.
     */
    override fun equals(other: Any?): Boolean {
        return (other is AddVideoClipItem
                && id == other.id)
    }

    override val isSelectable: Boolean
        get() = false

    override val layout: Int
        get() = ClipLayoutIds.c

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
    }

    /**
     * CREATOR rebuilds items through this constructor, which reads back only what the parent
     * wrote.
     */
    protected constructor(parcel: Parcel) : super(parcel)

    companion object {

		@JvmField
		val CREATOR: Parcelable.Creator<AddVideoClipItem> =
			object : Parcelable.Creator<AddVideoClipItem> {
				override fun createFromParcel(source: Parcel): AddVideoClipItem {
					return AddVideoClipItem(source)
				}

				override fun newArray(size: Int): Array<AddVideoClipItem?> {
					return arrayOfNulls(size)
				}
			}
    }
}
