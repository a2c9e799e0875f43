package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import items.LayoutIds
import ly.img.android.pesdk.backend.decoder.ImageSource

open class ActivatableItem : SwitchItem {
    private var activated: Boolean

    /**
     * Creates an ActivatableItem instance
     *
     * @param width Width of the item
     * @param height Height of the item
     * @param drawable Drawable id of this button
     * @param activated Initial activated state
     * @param layout Layout id of this button
     */
    constructor(
        width: Int,
        height: Int,
        drawable: Int,
        activated: Boolean = false,
        layout: Int = LayoutIds.activatableItem,
    ) : super(
        width,
        height,
        ImageSource.create(drawable),
        true,
        layout,
    ) {
        this.activated = activated
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // Written after the superclass fields as 1 or 0. The parcel constructor must read in this
        // same order.
        parcel.writeInt(if (activated) 1 else 0)
    }

    fun isActivated(): Boolean {
        return activated
    }

    /**
     * Changes only the stored flag. The view shows it on the next onBind.
     */
    fun setActivated(activated: Boolean) {
        this.activated = activated
    }

    override fun onBind(item: View) {
        super.onBind(item)
        // Mirrors the flag onto the view's activated state, so activated-state drawables follow
        // it.
        item.isActivated = activated
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        // Read after super(parcel), which matches the order used in writeToParcel.
        activated = parcel.readInt() == 1
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActivatableItem> = object : Parcelable.Creator<ActivatableItem> {
            override fun createFromParcel(source: Parcel): ActivatableItem {
                return ActivatableItem(source)
            }

            override fun newArray(size: Int): Array<ActivatableItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
