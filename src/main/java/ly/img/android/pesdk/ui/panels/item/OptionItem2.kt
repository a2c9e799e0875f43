/*
 * A switch-style option item that starts enabled or disabled according to its initial value, and
 * can be written to a Parcel and rebuilt from one through its CREATOR.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.IdRes
import androidx.annotation.StringRes

open class OptionItem2 : SwitchItem {
    constructor(@IdRes id: Int,
                @StringRes title: Int,
                initialValue: Boolean) : super(id, title, initialValue) {
        // The enabled state follows initialValue only at construction; the Parcel constructor
        // leaves that state to the superclass.
        setEnabled(initialValue)
    }

    protected constructor(parcel: Parcel) : super(parcel)

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OptionItem2?> = object : Parcelable.Creator<OptionItem2?> {
            override fun createFromParcel(source: Parcel): OptionItem2? {
                return OptionItem2(source)
            }

            override fun newArray(size: Int): Array<OptionItem2?> {
                return arrayOfNulls(size)
            }
        }
    }
}
