package sprite

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * A frame put together from sprite images: an image for each corner and for each edge between
 * them. Edges are stretched or repeated along their side ([edgeMode]); the frame is
 * [relativeWidth] of the shorter image side thick. Any part may be missing.
 */
class Frame(
        val topLeft: ImageSource?,
        val top: ImageSource?,
        val topRight: ImageSource?,
        val left: ImageSource?,
        val right: ImageSource?,
        val bottomLeft: ImageSource?,
        val bottom: ImageSource?,
        val bottomRight: ImageSource?,
        val relativeWidth: Float,
        val edgeMode: EdgeMode = EdgeMode.STRETCH
) : Parcelable {

    enum class EdgeMode {
        /** One edge image stretched over the whole side. */
        STRETCH,
        /** The edge image repeated along the side. */
        REPEAT
    }

    private val parts: List<ImageSource?>
        get() = listOf(topLeft, top, topRight, left, right, bottomLeft, bottom, bottomRight)

    private constructor(parcel: Parcel) : this(
            parcel.readSource(), parcel.readSource(), parcel.readSource(), parcel.readSource(),
            parcel.readSource(), parcel.readSource(), parcel.readSource(), parcel.readSource(),
            parcel.readFloat(),
            EdgeMode.values()[parcel.readInt()]
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        parts.forEach { dest.writeParcelable(it, flags) }
        dest.writeFloat(relativeWidth)
        dest.writeInt(edgeMode.ordinal)
    }

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Frame) return false
        return parts == other.parts && relativeWidth == other.relativeWidth && edgeMode == other.edgeMode
    }

    override fun hashCode(): Int = 31 * (31 * parts.hashCode() + relativeWidth.hashCode()) + edgeMode.hashCode()

    companion object {
        private fun Parcel.readSource(): ImageSource? = readParcelable(ImageSource::class.java.classLoader)

        @JvmField
        val CREATOR = object : Parcelable.Creator<Frame> {
            override fun createFromParcel(parcel: Parcel) = Frame(parcel)
            override fun newArray(size: Int): Array<Frame?> = arrayOfNulls(size)
        }
    }
}
