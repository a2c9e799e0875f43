/*
 * Photo save settings built on SaveSettings. They add an EXIF mode and a JPEG quality, each held
 * through ImglySettings.PropertyValue, and let an ImageExportFormat set the inherited
 * exportFormat. Instances can be rebuilt from a Parcel through CREATOR.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import constant.ImageExportFormat
import exif.DefaultExifMode
import exif.ExifMode
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * This class handles the settings for saving in the photo editor.
 */
open class PhotoEditorSaveSettings(parcel: Parcel? = null) : SaveSettings(parcel) {

    /**
     * Defaults to a new DefaultExifMode, lists no change keys, and is set only from inside this
     * class.
     */
    var exifMode: ExifMode by ImglySettings.PropertyValue(
            DefaultExifMode(), ExifMode::class.java, RevertStrategy.NONE, true,
            arrayOf<String>(), null, null, null, null, null)
        private set

    /**
     * Defaults to 80; a change is reported under the "AbstractSaveSettings.JPEG_QUALITY" key.
     */
    var jpegQuality: Int by ImglySettings.PropertyValue(
            80, Int::class.javaObjectType, RevertStrategy.NONE, true,
            arrayOf("AbstractSaveSettings.JPEG_QUALITY"), null, null, null, null, null)

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Sets the export format from the given image export format.
     */
    fun setExportFormat(imageExportFormat: ImageExportFormat) {
        // The exportFormat setter is protected in SaveSettings, so callers set it here from the
        // format's mimeType.
        this.exportFormat = imageExportFormat.mimeType
    }

    companion object {

        /**
         * Default Parcelable Creator
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<PhotoEditorSaveSettings> {
            // Passes the parcel to the constructor, which reads the stored values back from it.
            override fun createFromParcel(source: Parcel): PhotoEditorSaveSettings {
                return PhotoEditorSaveSettings(source)
            }

            override fun newArray(size: Int): Array<PhotoEditorSaveSettings?> {
                return arrayOfNulls(size)
            }
        }
    }

}
