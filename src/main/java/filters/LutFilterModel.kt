package filters

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import kotlin.math.roundToInt

/**
 * A filter given by a colour lookup table (LUT) image. The image is a grid of
 * [horizontalTileCount] x [verticalTileCount] square tiles, one per blue step, in rows from the
 * top left; inside a tile red grows to the right and green downwards. There are [lutSize] steps
 * per channel, so each tile is [lutSize] pixels wide.
 */
class LutFilterModel : FilterAsset, FilterAsset.ValueFilter {
    val lutSource: ImageSource
    val verticalTileCount: Int
    val horizontalTileCount: Int

    constructor(id: String, lutSource: ImageSource, verticalTileCount: Int, horizontalTileCount: Int) : super(id) {
        require(verticalTileCount > 0 && horizontalTileCount > 0) { "A LUT needs at least one tile" }
        this.lutSource = lutSource
        this.verticalTileCount = verticalTileCount
        this.horizontalTileCount = horizontalTileCount
    }

    private constructor(parcel: Parcel) : super(parcel) {
        lutSource = parcel.readParcelable(ImageSource::class.java.classLoader)!!
        verticalTileCount = parcel.readInt()
        horizontalTileCount = parcel.readInt()
    }

    /** Steps per colour channel: the number of tiles. */
    val lutSize: Int
        get() = verticalTileCount * horizontalTileCount

    /** Moves a lookup to the centre of its texel: half a step, in tile units. */
    val lutOffset: Float
        get() = 0.5f / lutSize

    /** Maps 0..1 onto the texel centres of a tile. */
    val lutScale: Float
        get() = (lutSize - 1f) / lutSize

    /**
     * The LUT image at full size. If it cannot be decoded an identity table of the same layout is
     * returned, so the filter then leaves colours unchanged.
     */
    val lutBitmap: Bitmap
        get() = lutSource.getBitmap() ?: createIdentityLut(horizontalTileCount, verticalTileCount)

    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) return false
        other as LutFilterModel
        return lutSource == other.lutSource && verticalTileCount == other.verticalTileCount
                && horizontalTileCount == other.horizontalTileCount
    }

    override fun hashCode(): Int = 31 * super.hashCode() + lutSource.hashCode()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(lutSource, flags)
        dest.writeInt(verticalTileCount)
        dest.writeInt(horizontalTileCount)
    }

    companion object {
        /** A LUT image in the layout described above that maps every colour to itself. */
        @JvmStatic
        fun createIdentityLut(horizontalTileCount: Int, verticalTileCount: Int): Bitmap {
            val size = horizontalTileCount * verticalTileCount
            val bitmap = Bitmap.createBitmap(horizontalTileCount * size, verticalTileCount * size, Bitmap.Config.ARGB_8888)
            val max = (size - 1).coerceAtLeast(1).toFloat()
            val pixels = IntArray(bitmap.width * bitmap.height)
            for (blue in 0 until size) {
                val tileX = (blue % horizontalTileCount) * size
                val tileY = (blue / horizontalTileCount) * size
                for (green in 0 until size) {
                    for (red in 0 until size) {
                        pixels[(tileY + green) * bitmap.width + tileX + red] = Color.rgb(
                                (red * 255 / max).roundToInt(), (green * 255 / max).roundToInt(), (blue * 255 / max).roundToInt())
                    }
                }
            }
            bitmap.setPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            return bitmap
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<LutFilterModel> {
            override fun createFromParcel(parcel: Parcel) = LutFilterModel(parcel)
            override fun newArray(size: Int): Array<LutFilterModel?> = arrayOfNulls(size)
        }
    }
}
