/*
 * Keeps a single Int setting, theme, defaulting to 0, as a delegated ImglySettings property; the
 * no-argument constructor makes a fresh instance, while CREATOR uses the protected Parcel
 * constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class UiConfigTheme : ImglySettings {
    /**
     * Unlike the other settings classes shown, this passes RevertStrategy.NONE and false rather
     * than PRIMITIVE and true.
     */
    var theme: Int by ImglySettings.d_2(0, Int::class.javaObjectType, RevertStrategy.NONE, false, arrayOf<String>(), null, null, null, null, null)

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    override fun clone(): Any {
        return super.clone()
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigTheme> {
            override fun createFromParcel(source: Parcel): UiConfigTheme {
                return UiConfigTheme(source)

            }

            override fun newArray(size: Int): Array<UiConfigTheme?> {
                return arrayOfNulls(size)
            }

        }
    }
}
