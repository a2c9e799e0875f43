/*
 * A panel item that shows an icon image with a fixed icon layout and can be rebuilt from a Parcel
 * through CREATOR.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import items.LayoutIds
import ly.img.android.pesdk.backend.decoder.ImageSource

open class IconItem : PanelItem {
    /**
     * The getter returns a constant, so every instance uses the same layout resource.
     */
    override val layout: Int get() = LayoutIds.iconItem

    constructor(width: Int, height: Int, icon: ImageSource) : super(
        width,
        height,
        icon
    )

    /**
     * Reads only what PanelItem wrote, since IconItem writes no parcel fields of its own.
     */
    protected constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IconItem> = object : Parcelable.Creator<IconItem> {
            override fun createFromParcel(source: Parcel): IconItem {
                return IconItem(source)
            }

            override fun newArray(size: Int): Array<IconItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
