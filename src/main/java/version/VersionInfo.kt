package version

/** The version of this editor library. */
object VersionInfo {
    const val versionName: String = "1.0"
}
