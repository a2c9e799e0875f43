/*
 * Holds one delegated setting, a DataSourceIdItemList of a_2 items that getVideoClipLists hands
 * out. w0 takes its result from x with core.Feature.VIDEO_LIBRARY, and CREATOR rebuilds instances
 * from a Parcel through the primary constructor, whose parcel argument defaults to null.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.IdItem as a_2
import app.datasource.DataSourceIdItemList

open class UiConfigVideoLibrary(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * The default list has no entries, and unlike the ObviLix lists no items are added here.
     */
    private val videoClipListsValue: DataSourceIdItemList<a_2> by ImglySettings.d_2(
        DataSourceIdItemList<a_2>(), DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    fun getVideoClipLists(): DataSourceIdItemList<a_2> {
        return videoClipListsValue
    }

    override fun b0(): Boolean {
        return false
    }

    /**
     * Declared final, so subclasses cannot change how this result is obtained.
     */
    final override fun w0(): Boolean {
        return x(core.Feature.VIDEO_LIBRARY)
    }

    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigVideoLibrary> {
            override fun createFromParcel(source: Parcel): UiConfigVideoLibrary {
                return UiConfigVideoLibrary(source)
            }

            override fun newArray(size: Int): Array<UiConfigVideoLibrary?> {
                return arrayOfNulls(size)
            }

        }
    }
}
