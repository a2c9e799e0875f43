package exif

/**
 * The default EXIF mode: the source's tags are kept, without its orientation.
 */
class DefaultExifMode : ExifMode {
    override fun equals(other: Any?): Boolean = other is DefaultExifMode

    override fun hashCode(): Int = DefaultExifMode::class.java.hashCode()
}
