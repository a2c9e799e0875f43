package editor

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

/**
 * Constructor for the ImageSize
 *
 * @param realWidth    the real width in raw pixels, figure out the currentOrientation yourself
 * @param realHeight   the real Height in raw pixels, figure out the currentOrientation yourself
 * @param config       the config type, default is ARGB_8888
 * @param rotation     the currentOrientation of the Image, e.g. from Exif data
 * *
 * @constructor
 */
class ImageSize : Parcelable {
    /**
     * realWidth and realHeight are the raw pixel sizes as stored. width and height are the same
     * sizes after rotation is applied.
     */
    @JvmField
    val realWidth: Int

    @JvmField
    var realHeight: Int

    @JvmField
    val config: Bitmap.Config

    private val rotation: Int

    @JvmField
    val width: Int

    @JvmField
    val height: Int

    @JvmOverloads
    constructor(
        realWidth: Int,
        realHeight: Int,
        config: Bitmap.Config = Bitmap.Config.ARGB_8888,
        rotation: Int = 0
    ) {
        this.realWidth = realWidth
        this.realHeight = realHeight
        this.rotation = rotation
        // Only rotations where rotation % 180 == 90 swap the axes. For example, 4000x3000 at 90
        // gives width 3000 and height 4000, while 180 keeps 4000x3000.
        if (rotation % 180 == 90) {
            width = realHeight
            height = realWidth
        } else {
            width = realWidth
            height = realHeight
        }
        this.config = config
    }

    /**
     * Constructor for the ImageSize
     *
     * @param realWidth    the real width in raw pixels, figure out the currentOrientation yourself
     * @param realHeight   the real Height in raw pixels, figure out the currentOrientation yourself
     * @param rotation     the currentOrientation of the Image, e.g. from Exif data
     * *
     * @constructor
     */
    constructor(realWidth: Int, realHeight: Int, rotation: Int = 0) : this(
        realWidth,
        realHeight,
        Bitmap.Config.ARGB_8888,
        rotation
    ) {
    }

    /**
     * Constructor for the ImageSize
     *
     * @param size     the real Size in raw pixels; int[0] is the width int[1] the Height
     * @param config   the config type, default is ARGB_8888
     * @param rotation the currentOrientation of the Image, e.g. from Exif data
     * *
     * @constructor
     */
    @JvmOverloads
    constructor(size: IntArray, config: Bitmap.Config = Bitmap.Config.ARGB_8888, rotation: Int = 0) : this(
        size[0],
        size[1],
        config,
        rotation
    ) {
    }

    /**
     * Constructor for the ImageSize
     *
     * @param size     the real Size in raw pixels; int[0] is the width int[1] the Height
     * @param rotation the currentOrientation of the Image, e.g. from Exif data
     * *
     * @constructor
     */
    constructor(size: IntArray, rotation: Int) : this(
        size,
        Bitmap.Config.ARGB_8888,
        rotation
    ) {
    }

    /**
     * The read order must match writeToParcel exactly: realWidth, realHeight, width, height,
     * rotation, config. width and height are taken as stored, not recomputed from rotation.
     */
    protected constructor(`in`: Parcel) {
        realWidth = `in`.readInt()
        realHeight = `in`.readInt()
        width = `in`.readInt()
        height = `in`.readInt()
        rotation = `in`.readInt()
        config = `in`.readSerializable() as Bitmap.Config
    }

    fun getAspectRatio(): Float {
        // An empty size returns 1 to avoid dividing by zero. For example, 1920x1080 gives about
        // 1.778.
        return if (isEmpty()) 1f else width.toFloat() / height
    }

    /**
     * A zero or negative value in either dimension counts as empty, so EMPTY (0x0) is empty.
     */
    fun isEmpty(): Boolean =
        width <= 0 || height <= 0

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }
        if (o == null || ImageSize::class.java != o.javaClass) {
            return false
        }
        val imageSize: ImageSize = o as ImageSize
        // Equality compares only the rotated width, height and config, and hashCode uses the same
        // fields. So 100x200 at 0 equals 200x100 at 90.
        return if (width != imageSize.width) {
            false
        } else height == imageSize.height && config == imageSize.config
    }

    override fun hashCode(): Int {
        var result: Int = width
        result = 31 * result + height
        result = 31 * result + config.hashCode()
        return result
    }

    override fun toString(): String {
        return "ImageSize(width=" + this.width + ", height=" + this.height + ", realWidth=" + realWidth + ", realHeight=" + this.realHeight + ", rotation=" + this.rotation + ", config=" + this.config + ")"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.realWidth)
        dest.writeInt(this.realHeight)
        dest.writeInt(this.width)
        dest.writeInt(this.height)
        dest.writeInt(this.rotation)
        dest.writeSerializable(this.config)
    }

    companion object {
        @JvmField
        val EMPTY: ImageSize = ImageSize(0, 0)

        @JvmField
        val CREATOR: Parcelable.Creator<ImageSize> = object : Parcelable.Creator<ImageSize> {
            override fun createFromParcel(source: Parcel): ImageSize {
                return ImageSize(source)
            }

            override fun newArray(size: Int): Array<ImageSize?> {
                return arrayOfNulls<ImageSize>(size)
            }
        }
    }
}
