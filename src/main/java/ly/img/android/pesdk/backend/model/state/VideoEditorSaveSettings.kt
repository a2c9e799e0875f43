package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import constant.VideoExportFormat
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Settings for saving in the video editor: bit rate and video format.
 */
open class VideoEditorSaveSettings(parcel: Parcel? = null) : SaveSettings(parcel) {

    /** The bit rate of the exported video in bits per second; 0 lets the encoder choose. */
    var bitRate: Int by ImglySettings.PropertyValue(
            0, Int::class.javaObjectType, RevertStrategy.NONE, true,
            arrayOf("VideoEditorSaveSettings.BIT_RATE"), null, null, null, null, null)

    /** Frames per second of the exported video; -1 keeps the source's frame rate. */
    var frameRate: Int by ImglySettings.PropertyValue(
            -1, Int::class.javaObjectType, RevertStrategy.NONE, true,
            arrayOf("VideoEditorSaveSettings.FRAME_RATE"), null, null, null, null, null)

    /** The video format; setting it also sets the export format to its container. */
    var videoExportFormat: VideoExportFormat
        get() = videoExportFormatValue
        set(value) {
            videoExportFormatValue = value
            exportFormat = value.mimeType
        }

    private var videoExportFormatValue: VideoExportFormat by ImglySettings.PropertyValue(
            VideoExportFormat.MP4, VideoExportFormat::class.java, RevertStrategy.NONE, true,
            arrayOf("VideoEditorSaveSettings.VIDEO_FORMAT"), null, null, null, null, null)

    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoEditorSaveSettings> {
            override fun createFromParcel(source: Parcel): VideoEditorSaveSettings = VideoEditorSaveSettings(source)

            override fun newArray(size: Int): Array<VideoEditorSaveSettings?> = arrayOfNulls(size)
        }
    }
}
