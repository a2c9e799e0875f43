package filters

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt

/**
 * A duotone filter: the brightness of each pixel picks a colour on the gradient from
 * [secondColor] (dark) to [firstColor] (light).
 */
class GradientFilterModel : FilterAsset, FilterAsset.ValueFilter {
    /** The colour of the lightest pixels. */
    @ColorInt
    val firstColor: Int

    /** The colour of the darkest pixels. */
    @ColorInt
    val secondColor: Int

    constructor(id: String, @ColorInt lightColor: Int, @ColorInt darkColor: Int) : super(id) {
        firstColor = lightColor
        secondColor = darkColor
    }

    private constructor(parcel: Parcel) : super(parcel) {
        firstColor = parcel.readInt()
        secondColor = parcel.readInt()
    }

    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) return false
        other as GradientFilterModel
        return firstColor == other.firstColor && secondColor == other.secondColor
    }

    override fun hashCode(): Int = 31 * (31 * super.hashCode() + firstColor) + secondColor

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(firstColor)
        dest.writeInt(secondColor)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GradientFilterModel> {
            override fun createFromParcel(parcel: Parcel) = GradientFilterModel(parcel)
            override fun newArray(size: Int): Array<GradientFilterModel?> = arrayOfNulls(size)
        }
    }
}
