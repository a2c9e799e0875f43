/*
 * Holds nothing beyond the asset id: both constructors hand straight to FilterAsset, and CREATOR,
 * the Parcelable hook, rebuilds an instance from a Parcel through the private constructor.
 */
package filters

import android.os.Parcel
import android.os.Parcelable

/** A vignette filter: the image darkens toward its corners. */
class VignetteFilterModel : FilterAsset {
    constructor(id: String) : super(id)
    private constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VignetteFilterModel> {
            override fun createFromParcel(parcel: Parcel) = VignetteFilterModel(parcel)
            override fun newArray(size: Int): Array<VignetteFilterModel?> = arrayOfNulls(size)
        }
    }
}
