package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Whether the background of the image is removed (the main menu's background removal switch).
 * The switch is part of the edit: it is undone and redone with the history.
 *
 * Event: "BackgroundRemovalSettings.REMOVE_BACKGROUND" on every change.
 */
class BackgroundRemovalSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /** True if the background is removed. */
    var removeBackground: Boolean by SettingValue(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(REMOVE_BACKGROUND))

    /** Switches the background removal on or off. */
    fun toggleRemoveBackground() {
        removeBackground = !removeBackground
    }

    override fun describeContents(): Int = 0

    companion object {
        const val REMOVE_BACKGROUND = "BackgroundRemovalSettings.REMOVE_BACKGROUND"

        @JvmField
        val CREATOR: Parcelable.Creator<BackgroundRemovalSettings> = object : Parcelable.Creator<BackgroundRemovalSettings> {
            override fun createFromParcel(source: Parcel): BackgroundRemovalSettings = BackgroundRemovalSettings(source)
            override fun newArray(size: Int): Array<BackgroundRemovalSettings?> = arrayOfNulls(size)
        }
    }
}
