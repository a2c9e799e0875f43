package constant

/**
 * Where the export is written (SaveSettings.outputType); also read as ImageSourceType.
 */
enum class OutputType {
    /** A temporary file in the cache directory. */
    TEMP,
    /** A Uri given by the caller. */
    USER_URI,
    /** A new entry in the gallery (MediaStore). */
    GALLERY_URI
}
