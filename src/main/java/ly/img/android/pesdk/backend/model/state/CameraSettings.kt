package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import constant.OutputType
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Where the camera writes a taken photo: a temporary file, the Uri given in [outputUri], or a new
 * gallery entry named [outputImageName] in the folder [gallerySaveTarget].
 */
class CameraSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    var imageSourceType: OutputType by SettingValue(OutputType.TEMP, OutputType::class.java, RevertStrategy.NONE, true, emptyArray())

    /** The target for [OutputType.USER_URI]. */
    var outputUri: Uri? by SettingValue(null, Uri::class.java, RevertStrategy.NONE, true, emptyArray())

    /** The gallery folder for [OutputType.GALLERY_URI], null for the default folder. */
    var gallerySaveTarget: String? by SettingValue(null, String::class.java, RevertStrategy.NONE, true, emptyArray())

    /** The file name for [OutputType.GALLERY_URI], null for the time of the shot. */
    var outputImageName: String? by SettingValue(null, String::class.java, RevertStrategy.NONE, true, emptyArray())

    /** A configuration: not part of the undo history. */
    override fun b0(): Boolean = false

    override fun isUndoable(): Boolean = false

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CameraSettings> = object : Parcelable.Creator<CameraSettings> {
            override fun createFromParcel(source: Parcel): CameraSettings = CameraSettings(source)
            override fun newArray(size: Int): Array<CameraSettings?> = arrayOfNulls(size)
        }
    }
}
