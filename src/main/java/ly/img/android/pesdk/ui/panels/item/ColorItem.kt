/*
 * A color swatch entry whose thumbnail is drawn from its current color rather than from a stored
 * image. colorFillSource pairs two drawable images into a ColoredBitmapSource. Both
 * getThumbnailBitmap overloads ask it for a bitmap tinted with color, so after setColor the next
 * thumbnail request uses the new color. The item reports a thumbnail but not a static one, and it
 * cannot be selected. The parcel holds color after the parent's fields.
 */
package ly.img.android.pesdk.ui.panels.item

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import brushres.BrushToolIds
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.ColoredBitmapSource
import uires.DrawableIds

class ColorItem : StaticThumbnailItem {
    /**
     * Set by the constructor or by setColor, and read again on every thumbnail request.
     */
    private var color: Int
    private val colorFillSource =
        ColoredBitmapSource(ImageSource.create(DrawableIds.q),
            ImageSource.create(DrawableIds.r))

    constructor(nameRes: Int, color: Int) : super(nameRes, BrushToolIds.b) {
        this.color = color
    }

    fun setColor(color: Int) {
        this.color = color
    }

    /**
     * Delegates to the sized overload with size 1, where only color decides the bitmap.
     */
    override fun getThumbnailBitmap(): Bitmap {
        return getThumbnailBitmap(1)
    }

    override fun getThumbnailBitmap(size: Int): Bitmap {
        return colorFillSource.getColoredBitmap(color)
    }

    override fun hasStaticThumbnail(): Boolean {
        return false
    }

    /** The swatch is made from `color`, so there is a thumbnail though there is no image source. */
    override fun hasThumbnail(): Boolean = true

    override val isSelectable: Boolean
        get() = false

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(color)
    }

    /**
     * Reads color after the parent's fields, in the same order that writeToParcel writes them.
     */
    constructor(parcel: Parcel) : super(parcel) {
        color = parcel.readInt()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ColorItem?> = object : Parcelable.Creator<ColorItem?> {
            override fun createFromParcel(source: Parcel): ColorItem? {
                return ColorItem(source)
            }

            override fun newArray(size: Int): Array<ColorItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
