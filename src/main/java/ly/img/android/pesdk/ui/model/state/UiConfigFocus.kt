/*
 * Declares the focus tool's UI settings: a single delegated option list whose default holds five
 * FocusItem entries. Instances come from the no-argument constructor or from a Parcel through
 * CREATOR, and clone delegates to the superclass.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.FocusItem as q
import ly.img.android.pesdk.utils.DataSourceArrayList

open class UiConfigFocus : ImglySettings {

    /**
     * Default entries are added in ascending order from 0 to 4, so each item's position in the
     * list matches the argument passed to it.
     */
    val optionList: DataSourceArrayList<q> by ImglySettings.d_2(
        DataSourceArrayList<q>().apply {
            add(q(0))
            add(q(1))
            add(q(2))
            add(q(3))
            add(q(4))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    /**
     * Delegates with a null Parcel, so defaults reuse the parcel constructor.
     */
    constructor() : this(null)
    constructor(parc: Parcel?) : super(parc)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigFocus> = object : Parcelable.Creator<UiConfigFocus> {
            override fun createFromParcel(source: Parcel): UiConfigFocus {
                return UiConfigFocus(source)
            }

            override fun newArray(size: Int): Array<UiConfigFocus?> {
                return arrayOfNulls(size)
            }
        }
    }

    public override fun clone(): Any {
        return super.clone()
    }
}
