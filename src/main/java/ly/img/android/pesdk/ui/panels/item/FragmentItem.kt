/*
 * An id item that also carries a BaseStickerFragment subclass, shown with the sticker layout and
 * selectable. The class goes into the parcel as a Serializable value after the parent's fields and
 * is cast back when read.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import resources.StickerLayoutIds
import sticker.source.BaseStickerFragment

open class FragmentItem : IdItem {
    val fragmentClass: Class<out BaseStickerFragment>

    constructor(
        id: String,
        fragmentClass: Class<out BaseStickerFragment>,
        name: String,
        source: ImageSource?
    ) : super(id, name, source) {
        this.fragmentClass = fragmentClass
    }

    override val layout: Int
        get() = StickerLayoutIds.b

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeSerializable(fragmentClass)
    }

    override val isSelectable: Boolean
        get() = true

    constructor(parcel: Parcel) : super(parcel) {
        // Reads the class from the same position where writeToParcel put it, right after the
        // parent's fields.
        fragmentClass = parcel.readSerializable() as Class<out BaseStickerFragment>
    }

    companion object {

		@JvmField
		val CREATOR: Parcelable.Creator<FragmentItem> =
			object : Parcelable.Creator<FragmentItem> {
				override fun createFromParcel(source: Parcel): FragmentItem {
					return FragmentItem(source)
				}

				override fun newArray(size: Int): Array<FragmentItem?> {
					return arrayOfNulls(size)
				}
			}
    }
}
