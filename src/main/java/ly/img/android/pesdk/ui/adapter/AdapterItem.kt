package ly.img.android.pesdk.ui.adapter

import android.os.Parcelable
import android.view.View

/**
 * Items are Parcelable so the config lists that hold them can be written into a Parcel.
 *
 * Kotlin items declare layout, selectability and view-holder class as properties, Java items as
 * getters (getLayout(), isSelectable(), getViewHolderClass()); both override these.
 */
interface AdapterItem : Parcelable {
    val isSelectable: Boolean

    fun isDirty(): Boolean

    fun setDirtyFlag(flag: Boolean)

    fun onBind(view: View)

    val viewHolderClass: Class<out ItemAdapter.ViewHolder>

    /** The layout of the item when the list has no flavor of its own. */
    val layout: Int

    fun getLayout(idName: String): Int

}
