package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import constant.ExportFormat
import constant.OutputMode
import constant.OutputType
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import core.EditorMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * This class handles the settings for saving
 *
 */
abstract class SaveSettings(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * a String of the output folder to use for saving.
     */
    var outputFolder: String? by ImglySettings.PropertyValue(
            null, String::class.java, RevertStrategy.NONE, true,
            arrayOf<String>(), null, null, null, null, null)

    /**
     * a String of the name to use for output
     */
    var outputName: String? by ImglySettings.PropertyValue(
            null, String::class.java, RevertStrategy.NONE, true,
            arrayOf<String>(), null, null, null, null, null)

    /**
     * the Uri to write the output to
     */
    var outputUri: Uri? by ImglySettings.PropertyValue(
            null, Uri::class.java, RevertStrategy.NONE, true,
            arrayOf("AbstractSaveSettings.OUTPUT_URI"), null, null, null, null, null)
        /**
         * Changed only by configureOutput, useTempOutput and useUserOutput, which keep it in step
         * with outputType.
         */
        private set

    /**
     * the output mode
     */
    var outputMode: OutputMode by ImglySettings.PropertyValue(
            OutputMode.EXPORT_ALWAYS, OutputMode::class.java, RevertStrategy.NONE, true,
            arrayOf<String>(), null, null, null, null, null)

    /**
     * the export format which was set
     */
    var exportFormat: ExportFormat by ImglySettings.PropertyValue(
            ExportFormat.AUTO, ExportFormat::class.java, RevertStrategy.NONE, true,
            arrayOf<String>(), null, null, null, null, null)
        protected set

    /**
     * Private so outputType can only change through the three configuration methods; the default
     * is TEMP.
     */
    private var outputTypeValue: OutputType by ImglySettings.PropertyValue(
            OutputType.TEMP, OutputType::class.java, RevertStrategy.NONE, true,
            arrayOf<String>(), null, null, null, null, null)

    /**
     * the kind of output target
     */
    val outputType: OutputType
        get() = outputTypeValue

    /**
     * Told when an export of these settings has been written (on the render thread). Not part of
     * the saved settings.
     */
    @Transient
    var exportCallback: ExportCallback? = null

    /** See [exportCallback]. */
    fun interface ExportCallback {
        fun onExportDone()
    }

    override fun isUndoable(): Boolean = false

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * This method configures the output to be saved into the given folder.
     *
     * @param folder is the folder to save the generated file.
     * @param fileName is the file name of the generated file. If null is given a general file name
     * with a timestamp is created.
     */
    fun configureOutput(folder: String, fileName: String?) {
        var defaultFileName = fileName

        // The name holds a <pattern> placeholder that filenameFormatter later replaces with the
        // current time; the prefix is vid_ in VESDK mode and img_ otherwise.
        if (defaultFileName == null) {
            defaultFileName = if (stateType == EditorMode.VESDK) {
                "vid_<yyyy_MM_dd_HH_mm_ss>"
            } else {
                "img_<yyyy_MM_dd_HH_mm_ss>"
            }
        }

        // The folder string is stored unchecked.
        outputFolder = folder
        outputName = defaultFileName
        outputTypeValue = OutputType.GALLERY_URI
        // Cleared so a Uri from an earlier useUserOutput does not remain alongside GALLERY_URI.
        outputUri = null
    }

    /**
     * This method sets the output behavior to return the processed result into a temporary file.
     */
    fun useTempOutput() {
        outputTypeValue = OutputType.TEMP
        // Cleared so a Uri from an earlier useUserOutput does not remain alongside TEMP.
        outputUri = null
    }

    /**
     * This method sets the output behavior to return the processed result into a user Uri.
     *
     * @param outputUri to write the result
     */
    fun useUserOutput(outputUri: Uri) {
        outputTypeValue = OutputType.USER_URI
        this.outputUri = outputUri
    }

    companion object {

        val filenameFormatter: (String) -> String
            get() = folderFormatter

        val defaultLocale: Locale
            get() = _defaultLocale

        /**
         * Date placeholders are formatted with Locale.US regardless of the device locale.
         */
        private var _defaultLocale: Locale = Locale.US

        // Replaces every <pattern> in the name with the current date formatted by that pattern
        private var folderFormatter: (String) -> String = { name ->
            "[<]([^<]*)[>]"
                    .toRegex()
                    .replace(name) {
                        // The text between < and > (with no inner <) is the date pattern; for
                        // "a<b<c>" only "<c>" is replaced, and "img_<yyyy>" becomes img_ followed
                        // by the four-digit year.
                        if (it.groupValues.size > 1) {
                            // SimpleDateFormat throws IllegalArgumentException for an invalid
                            // pattern, and each placeholder gets its own Date, so two placeholders
                            // may straddle a second boundary.
                            SimpleDateFormat(it.groupValues[1], defaultLocale).format(Date())
                        } else {
                            ""
                        }
                    }
        }
    }
}
