package constant

/**
 * The image formats a photo export can be set to (PhotoEditorSaveSettings.setExportFormat).
 */
enum class ImageExportFormat(val mimeType: ExportFormat) {
    JPEG(ExportFormat.IMAGE_JPEG),
    PNG(ExportFormat.IMAGE_PNG)
}
