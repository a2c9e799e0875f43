package exif

import java.io.InputStream
import java.io.OutputStream

/**
 * The default EXIF mode: the source's tags are kept, without its orientation.
 */
class DefaultExifMode : ExifMode {
    /** Values set for the next export (e.g. the orientation of the upright result). */
    @Transient
    private var values: MutableMap<ExifTags.Keys, Short>? = null

    override fun setValue(key: ExifTags.Keys, value: Short) {
        val map = values ?: HashMap<ExifTags.Keys, Short>().also { values = it }
        map[key] = value
    }

    override fun copy(source: InputStream, jpeg: InputStream, output: OutputStream, closeOutput: Boolean) {
        // A source without EXIF (e.g. a PNG) gives a file without it.
        val exif = ExifTags.readExifSegment(source)
        if (exif != null) ExifTags.setShortValues(exif, values.orEmpty())
        ExifTags.writeWithExif(jpeg, exif, output)
        output.flush()
        if (closeOutput) output.close()
    }

    override fun equals(other: Any?): Boolean = other is DefaultExifMode

    override fun hashCode(): Int = DefaultExifMode::class.java.hashCode()
}
