/*
 * Keeps the Uri the editor loads its input from, as a setting that starts null and has change
 * verification turned off. The Parcel constructor and CREATOR rebuild it from a Parcel. The
 * companion also builds composition Uris that carry the video size and frame rate as query
 * parameters.
 */
package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class LoadSettings : ImglySettings {
    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    var source: Uri? by setting(
            defaultValue = null,
            revertStrategy = RevertStrategy.PRIMITIVE,
            verifyOnChange = false,
            inheritance = "LoadSettings.SOURCE"
    )

    /**
     * Changes to the source are left out of undo history.
     */
    override fun isUndoable(): Boolean
        = false

    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoadSettings> = object : Parcelable.Creator<LoadSettings> {
            override fun createFromParcel(parcel: Parcel): LoadSettings {
                return LoadSettings(parcel)
            }

            override fun newArray(size: Int): Array<LoadSettings?> {
                return arrayOfNulls(size)
            }

        }

        fun createCompositionUri(width: Int, height: Int, framesPerSecond: Int): Uri {
            return Uri.parse("VESDK://composition_video?width=$width&height=$height&fps=$framesPerSecond")
        }
    }
}
