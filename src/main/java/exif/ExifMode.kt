package exif

import java.io.Serializable

/**
 * How a JPEG export treats the EXIF data of its source (PhotoEditorSaveSettings.exifMode). The
 * JPEG saver decides by the mode's class.
 */
interface ExifMode : Serializable
