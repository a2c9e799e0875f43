package ly.img.android.pesdk.backend.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt
import core.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The brush the next stroke is drawn with: its colour, hardness (0 soft edge .. 1 hard edge) and
 * size (a fraction of the shorter image side). Set values are clamped: the hardness to 0..1, the
 * size to 0 or more.
 *
 * Events: "BrushSettings.COLOR", "HARDNESS", "SIZE".
 */
class BrushSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    private var colorValue: Int by SettingValue(Color.WHITE, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(COLOR))

    private var hardnessValue: Float by SettingValue(DEFAULT_HARDNESS, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(HARDNESS))

    private var sizeValue: Float by SettingValue(DEFAULT_SIZE, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(SIZE))

    /** The brush colour. */
    @ColorInt
    fun j1(): Int = colorValue

    /** Sets the brush hardness. */
    fun r1(hardness: Float) {
        hardnessValue = hardness.coerceIn(0f, 1f)
    }

    /** Sets the brush size. */
    fun s1(size: Float) {
        sizeValue = size.coerceAtLeast(0f)
    }

    override fun isFeatureEnabled(): Boolean = hasFeature(Feature.BRUSH)

    override fun describeContents(): Int = 0

    companion object {
        const val COLOR = "BrushSettings.COLOR"
        const val HARDNESS = "BrushSettings.HARDNESS"
        const val SIZE = "BrushSettings.SIZE"

        private const val DEFAULT_HARDNESS = 0.5f
        private const val DEFAULT_SIZE = 0.05f

        @JvmField
        val CREATOR: Parcelable.Creator<BrushSettings> = object : Parcelable.Creator<BrushSettings> {
            override fun createFromParcel(source: Parcel): BrushSettings = BrushSettings(source)
            override fun newArray(size: Int): Array<BrushSettings?> = arrayOfNulls(size)
        }
    }
}
