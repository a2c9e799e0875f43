/*
 * A panel item with an enabled flag and a layout chosen at construction, with LayoutIds.g as the
 * default. The four public constructors differ in how the label and image are given: either a text
 * resource or a name string, and either a drawable resource or an ImageSource. The drawable forms
 * wrap the resource with ImageSource.create and delegate to another constructor. onBind copies the
 * flag onto child views and makes them non-focusable, and the item itself is never selectable. The
 * parcel adds the flag as 1 or 0, then the layout.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.decoder.ImageSource
import uires.LayoutIds
import app.datasource.ViewUtils

open class SwitchItem : PanelItem {
    private var enabled = true

    constructor(
        sliderId: Int,
        @StringRes textResId: Int,
        @DrawableRes drawable: Int,
        enabled: Boolean = true,
        @LayoutRes layoutResId: Int = LayoutIds.g
    ) : this(
        sliderId,
        textResId,
        ImageSource.create(drawable),
        enabled,
        layoutResId
    )

    constructor(
        sliderId: Int,
        @StringRes textResId: Int,
        imageSource: ImageSource,
        enabled: Boolean = true,
        @LayoutRes layoutResId: Int = LayoutIds.g
    ) : super(
        sliderId,
        textResId,
        imageSource
    ) {
        this.enabled = enabled
        // layout is a final val, so each constructor that calls super must assign it exactly once.
        layout = layoutResId
    }

    constructor(
        id: Int,
        @DrawableRes drawable: Int,
        enabled: Boolean = true,
        @LayoutRes layoutResId: Int = LayoutIds.g
    ) : this(id, "", ImageSource.create(drawable), enabled, layoutResId)

    constructor(
        id: Int,
        name: String,
        imageSource: ImageSource,
        enabled: Boolean,
        @LayoutRes layoutResId: Int
    ) : super(id, name, imageSource) {
        this.enabled = enabled
        layout = layoutResId
    }

    final override val layout: Int

    override fun describeContents(): Int {
        return 0
    }

    override val isSelectable: Boolean
        get() = false

    protected fun isEnabled(): Boolean {
        return enabled
    }

    /**
     * This method only stores the flag; it does not touch views that are already bound.
     */
    open fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun onBind(item: View) {
        super.onBind(item)
        with(ViewUtils) {
            item.forEachChildView { child ->
                child.isFocusable = false
                // Children take the flag value held at bind time, so setEnabled shows on the views
                // only after the next onBind.
                child.isEnabled = isEnabled()
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(if (enabled) 1 else 0)
        dest.writeInt(layout)
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        // Any value other than 1 reads as disabled. Reads follow the write order: flag, then
        // layout.
        enabled = parcel.readInt() == 1
        layout = parcel.readInt()
    }

    companion object {

		@JvmField
		val CREATOR: Parcelable.Creator<SwitchItem> =
			object : Parcelable.Creator<SwitchItem> {
				override fun createFromParcel(source: Parcel): SwitchItem {
					return SwitchItem(source)
				}

				override fun newArray(size: Int): Array<SwitchItem?> {
					return arrayOfNulls(size)
				}
			}
    }
}
