package constant

/**
 * When the editor exports on save (SaveSettings.outputMode); also read as export.ExportMode.
 */
enum class OutputMode {
    /** Always render and write the result. */
    EXPORT_ALWAYS,
    /** Never render; the caller gets the source and the SettingsList only. */
    EXPORT_ONLY_SETTINGS_LIST,
    /** Render only if a setting differs from its default. */
    EXPORT_IF_NECESSARY
}
