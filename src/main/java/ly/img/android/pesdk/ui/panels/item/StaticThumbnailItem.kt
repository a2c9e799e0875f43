/*
 * A panel item built from a text resource and an icon drawable, shown with LayoutIds.f. It reports
 * a static thumbnail, which subclasses such as ColorItem override. Selection is allowed for every
 * id but one. The parcel holds nothing beyond the parent's fields.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.decoder.ImageSource
import uires.LayoutIds

open class StaticThumbnailItem : PanelItem {

    override val layout: Int
        get() = LayoutIds.f

    override fun hasStaticThumbnail(): Boolean {
        return true
    }

    /**
     * Every item is selectable except the one whose id equals 6.
     */
    override val isSelectable: Boolean
        get() = id != 6

    constructor (@StringRes textStringRes: Int, @DrawableRes iconDrawableRes: Int) : super(textStringRes, iconDrawableRes)

    constructor (@StringRes textStringRes: Int, @DrawableRes iconDrawableRes: Int, source: ImageSource?) : super(textStringRes, iconDrawableRes, source)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
    }

    constructor(parcel: Parcel) : super(parcel)

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<StaticThumbnailItem> = object : Parcelable.Creator<StaticThumbnailItem> {
            override fun createFromParcel(source: Parcel): StaticThumbnailItem {
                return StaticThumbnailItem(source)
            }

            override fun newArray(size: Int): Array<StaticThumbnailItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
