/*
 * Holds the editor's screen orientation choice as an ImglySettings subclass that can be written to
 * a Parcel and restored from one. Mode maps each choice to an ActivityInfo orientation constant,
 * with MANIFEST mapped to the unspecified orientation. CREATOR rebuilds instances through the
 * Parcel constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.content.pm.ActivityInfo
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class UIConfigScreenOrientation : ImglySettings {

    /**
     * value is the ActivityInfo SCREEN_ORIENTATION_* integer for each mode.
     */
    enum class Mode(val value: Int) {
        PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
        LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
        SENSOR(ActivityInfo.SCREEN_ORIENTATION_SENSOR),
        LOCKED(ActivityInfo.SCREEN_ORIENTATION_LOCKED),
        MANIFEST(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
    }

    /**
     * Passes a null Parcel to the superclass constructor; no state is restored.
     */
    constructor() : this(null)

    constructor(parcel: Parcel?) : super(parcel)

    /**
     * The screen orientation mode of the editor.
     */
    var mode by setting<Mode>(
            Mode.MANIFEST,
            RevertStrategy.NONE, "UIConfigScreenOrientation.ORIENTATION_MODE_CHANGE"
    )

    /**
     * This is a technical value so don't change this except of you know what you do;
     */
    internal var manifestValue by setting<Int?>(null, RevertStrategy.NONE)

    /**
     * Only forwards to super.clone, whose result is returned as Any.
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UIConfigScreenOrientation> = object : Parcelable.Creator<UIConfigScreenOrientation> {
            override fun createFromParcel(source: Parcel): UIConfigScreenOrientation {
                return UIConfigScreenOrientation(source)
            }

            // Part of the Parcelable.Creator contract: returns an array of the requested size with
            // every slot null.
            override fun newArray(size: Int): Array<UIConfigScreenOrientation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
