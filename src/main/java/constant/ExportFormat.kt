package constant

/**
 * The file format of an export (SaveSettings.exportFormat); also read as MimeType. AUTO is resolved
 * by EditorSaveState.format from the source.
 *
 * @param mimeType the MIME type, null for AUTO.
 * @param extension the file name extension with its dot, empty for AUTO.
 */
enum class ExportFormat(val mimeType: String?, val extension: String) {
    AUTO(null, ""),
    IMAGE_JPEG("image/jpeg", ".jpg"),
    IMAGE_PNG("image/png", ".png"),
    VIDEO_MP4("video/mp4", ".mp4"),
    VIDEO_WEBM("video/webm", ".webm");

    val isImage: Boolean
        get() = this == IMAGE_JPEG || this == IMAGE_PNG
}
