/*
 * Copies export options onto the editor's save settings held in a SettingsList. applyOn runs two
 * independent blocks, one for photo mode and one for video mode. Each block checks the list's
 * editor mode first, so at most one of them changes anything. Both set the output mode from force,
 * pass filename through setExportPath, then map the image or video options onto the SDK's formats,
 * falling back with a logged warning where Android lacks a format. A NoClassDefFoundError raised
 * in either block is swallowed, and that block's settings stay as they were.
 */
package ly.img.android.sdk.config

import android.net.Uri
import android.util.Log
import core.EditorMode
import constant.OutputMode as ExportMode
import constant.ImageExportFormat
import constant.VideoExportFormat
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

class Export {

  /**
   * Path of the output file.
   */
  var filename: String? = null

  /**
   * Always export if set, otherwise export only if necessary.
   */
  var force: Boolean = false

  /**
   * Video specified parameters used for the video export.
   */
  var video: Video? = null

  /**
   * Image specified parameters used for the image export.
   */
  var image: Image? = null

  /**
   * The serialization params.
   */
  var serialization: Serialization? = null

  /**
   * Apply current config to SettingsList.
   *
   * @param settingsList target
   */
  fun applyOn(settingsList: SettingsList) {
    // Catching NoClassDefFoundError here only skips the photo block; the video block below is
    // still tried.
    try {
      @Suppress("DEPRECATION")
      if (settingsList.editorMode == EditorMode.PESDK) {
        settingsList.getSettingsModel(PhotoEditorSaveSettings::class.java).also { settings ->
          settings.outputMode = if (force) ExportMode.EXPORT_ALWAYS else ExportMode.EXPORT_IF_NECESSARY

          // Only a non-null filename is passed on, so applyOn never reaches the temporary-output
          // branch of setExportPath; without a filename the current output stays.
          filename?.let {
            setExportPath(it, settings)
          }

          image?.let { image ->
            image.quality?.let {
              // Quality is a fraction scaled to a percentage, e.g. 0.875 becomes 87.5 and rounds
              // to 88.
              settings.jpegQuality = (it.toFloat() * 100f).roundToInt()
            }

            image.format?.let {
              settings.setExportFormat(when (it) {
                ImageFormat.IMAGE_JPEG -> ImageExportFormat.JPEG
                ImageFormat.IMAGE_PNG -> ImageExportFormat.PNG

                // HEIF and TIFF are not rejected: after a warning they export as JPEG and PNG.
                ImageFormat.IMAGE_HEIF -> ImageExportFormat.JPEG.also {
                  Log.w("ConfigLoader", "image.format HEIF not supported on Android fallback to JPEG.")
                }
                ImageFormat.IMAGE_TIFF -> ImageExportFormat.PNG.also {
                  Log.w("ConfigLoader", "image.format TIFF not supported on Android fallback to PNG.")
                }
              })
            }
          }
        }
      }
    } catch (ignore: NoClassDefFoundError) {
    }

    try {
      @Suppress("DEPRECATION")
      if (settingsList.editorMode == EditorMode.VESDK) {
        settingsList.getSettingsModel(VideoEditorSaveSettings::class.java).also { settings ->
          settings.outputMode = if (force) ExportMode.EXPORT_ALWAYS else ExportMode.EXPORT_IF_NECESSARY

          filename?.let {
            setExportPath(it, settings)
          }

          video?.let { video ->
            video.bitRate?.let {
              settings.bitRate = it.toInt()
            }

            video.codec?.let {
              settings.videoExportFormat = when (it) {
                VideoCodec.VP8 -> VideoExportFormat.VP8
                // H264 and HEVC both yield the MP4 export format; only HEVC logs a warning.
                VideoCodec.H264 -> VideoExportFormat.MP4

                VideoCodec.HEVC -> VideoExportFormat.MP4.also {
                  Log.w("ConfigLoader", "video.codec HEVC not supported on Android fallback to H264.")
                }
              }
            }

            // The container format changes no setting; quicktime only logs a warning, and any
            // other value is ignored.
            video.format?.let {
              when (it) {
                VideoFormat.VIDEO_QUICKTIME -> {
                  Log.w("ConfigLoader", "video.format quicktime container not supported on Android fallback to MP4.")
                }

                else -> {
                }
              }
            }
          }
        }
      }
    } catch (ignore: NoClassDefFoundError) {
    }
  }

  companion object {
    /**
     * Set the export path.
     *
     * @param exportPath may be a filepath or a content/file uri; if null a temporary output is used
     * @param config target
     */
    fun setExportPath(exportPath: String?, config: SaveSettings) = if (exportPath != null) {
      // Content and file URIs are handed over whole. Any other path first loses the text up to its
      // first '://', if present, and is then split at its last slash, e.g. '/sdcard/out/img.jpg'
      // gives directory '/sdcard/out' and name 'img.jpg'.
      when {
        // uri
        exportPath.startsWith("content://") || exportPath.startsWith("file://") -> {
          config.useUserOutput(Uri.parse(exportPath))
        }
        // filepath
        else -> exportPath.substringAfter("://")
            .let {
              config.configureOutput(it.substringBeforeLast("/"), it.substringAfterLast("/"))
            }
      }
    } else {
      config.useTempOutput()
    }
  }
}
