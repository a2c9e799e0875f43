/*
 * Holds a crop mask radius as a parcelable ImglySettings state. The radius is a delegated setting
 * that defaults to 0, reverts as a primitive and posts "CropMaskSettings.RADIUS" on change.
 * Because it is private, only this class can read or write it.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class CropMaskSettings(parcel: Parcel? = null) : ImglySettings(parcel) {

    companion object {

        // Automatically called to create a new instance of CropMaskSettings from a parcel
        @JvmField
        val CREATOR: Parcelable.Creator<CropMaskSettings> = object : Parcelable.Creator<CropMaskSettings> {

            // Rebuilds the instance through the parcel constructor, so ImglySettings restores the
            // stored state.
            override fun createFromParcel(source: Parcel): CropMaskSettings {
                return CropMaskSettings(source)
            }

            override fun newArray(size: Int): Array<CropMaskSettings?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The boxed Int class is passed, so the delegate handles the value as an object type.
     */
    private var radius: Int by SettingPropertyImpl(0, Int::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf("CropMaskSettings.RADIUS")
    )

    /**
     * @returns A copy of the current state of CropMaskSettings
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
