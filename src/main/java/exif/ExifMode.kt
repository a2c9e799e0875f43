package exif

import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable

/**
 * How a JPEG export treats the EXIF data of its source (PhotoEditorSaveSettings.exifMode). The
 * JPEG saver decides by the mode's class.
 */
interface ExifMode : Serializable {
    /** Sets [key] to [value] in the EXIF data written by [copy]. */
    fun setValue(key: ExifTags.Keys, value: Short)

    /**
     * Writes the encoded JPEG [jpeg] to [output] with the EXIF data this mode takes from [source]
     * (the source file, any format). With [closeOutput] the output is closed afterwards; else it
     * stays open for more of the image.
     */
    fun copy(source: InputStream, jpeg: InputStream, output: OutputStream, closeOutput: Boolean)
}
