package app.dimension

/**
 * A width and height in pixels (or any one unit).
 */
class Size(var width: Float = 0f, var height: Float = 0f) {
    /** Width divided by height; 0 while the height is 0. */
    val aspectRatio: Float
        get() = if (height == 0f) 0f else width / height

    fun set(width: Float, height: Float) {
        this.width = width
        this.height = height
    }

    override fun equals(other: Any?) = other is Size && other.width == width && other.height == height

    override fun hashCode() = 31 * width.hashCode() + height.hashCode()

    override fun toString() = "Size(width=$width, height=$height)"
}
