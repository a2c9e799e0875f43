package constant

/**
 * The video formats a video export can be set to (VideoEditorSaveSettings.videoExportFormat):
 * VP8 in a WebM container or H.264 in MP4.
 */
enum class VideoExportFormat(val mimeType: ExportFormat, val codecMimeType: String) {
    VP8(ExportFormat.VIDEO_WEBM, "video/x-vnd.on2.vp8"),
    MP4(ExportFormat.VIDEO_MP4, "video/avc")
}
