package filters

import android.os.Parcel
import android.os.Parcelable
import app.audio.AudioAsset

/**
 * A filter asset: a look applied to the whole image.
 */
abstract class FilterAsset : AudioAsset {
    /** A filter whose strength can be set (the intensity slider shows a value for it). */
    interface ValueFilter {}

    constructor(id: String) : super(id)
    protected constructor(parcel: Parcel) : super(parcel)

    override fun getItemClass(): Class<out AudioAsset> = FilterAsset::class.java

    override fun describeContents() = 0

    /** The filter that leaves the image unchanged. */
    class NoneFilter : FilterAsset {
        constructor() : super(NONE_ID)
        constructor(parcel: Parcel) : super(parcel)

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<NoneFilter> {
                override fun createFromParcel(parcel: Parcel) = NoneFilter(parcel)
                override fun newArray(size: Int): Array<NoneFilter?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        const val NONE_ID = "imgly_filter_none"

        /** No filter. */
        @JvmField
        val NONE: FilterAsset = NoneFilter()
    }
}
