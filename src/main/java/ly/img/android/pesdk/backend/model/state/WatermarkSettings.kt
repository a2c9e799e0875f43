package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The watermark drawn over the image or video: an image placed at a corner or the centre.
 *
 * [getSize] and [getInset] are fractions of the shorter side of the (cropped) image: the watermark
 * fits a square of size x shorter side, set in by inset x shorter side from the edges of its
 * corner. Set values are clamped: the size to 0..1, the inset to 0..0.5 (half the shorter side
 * reaches the middle).
 *
 * Events: "WatermarkSettings.IMAGE", "ALIGNMENT" (position), "INSET", "SIZE".
 */
class WatermarkSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /** Where the watermark sits. */
    enum class Position {
        TOP_LEFT,
        TOP_RIGHT,
        CENTER,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    private var imageValue: ImageSource? by SettingValue(null, ImageSource::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(IMAGE))

    private var positionValue: Position by SettingValue(Position.BOTTOM_RIGHT, Position::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(ALIGNMENT))

    private var insetValue: Float by SettingValue(DEFAULT_INSET, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(INSET))

    private var sizeValue: Float by SettingValue(DEFAULT_SIZE, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(SIZE))

    /** The watermark image, null for no watermark. */
    fun getImage(): ImageSource? = imageValue

    fun setImage(image: ImageSource?) {
        imageValue = image
    }

    fun getPosition(): Position = positionValue

    fun setPosition(position: Position) {
        positionValue = position
    }

    /** Distance from the edges, as a fraction of the shorter side. */
    fun getInset(): Float = insetValue

    fun setInset(inset: Float) {
        insetValue = inset.coerceIn(0f, MAX_INSET)
    }

    /** Side of the square the watermark fits into, as a fraction of the shorter side. */
    fun getSize(): Float = sizeValue

    fun setSize(size: Float) {
        sizeValue = size.coerceIn(0f, 1f)
    }

    /** A configuration of the export: not undone with the edits. */
    override fun b0(): Boolean = false

    override fun describeContents(): Int = 0

    companion object {
        const val IMAGE = "WatermarkSettings.IMAGE"
        const val ALIGNMENT = "WatermarkSettings.ALIGNMENT"
        const val INSET = "WatermarkSettings.INSET"
        const val SIZE = "WatermarkSettings.SIZE"

        private const val DEFAULT_INSET = 0.05f
        private const val DEFAULT_SIZE = 0.2f
        private const val MAX_INSET = 0.5f

        @JvmField
        val CREATOR: Parcelable.Creator<WatermarkSettings> = object : Parcelable.Creator<WatermarkSettings> {
            override fun createFromParcel(source: Parcel): WatermarkSettings = WatermarkSettings(source)
            override fun newArray(size: Int): Array<WatermarkSettings?> = arrayOfNulls(size)
        }
    }
}
