package ly.img.android.sdk.config

import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/**
 * Config of video trimming: when the trim tool opens by itself and the allowed length, in seconds.
 */
class TrimClass {
    var forceMode: ForceTrimMode? = null

    /** Shortest allowed length in seconds. */
    var minimumDuration: Number? = null

    /** Longest allowed length in seconds. */
    var maximumDuration: Number? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            settingsList.getSettingsModel(TrimSettings::class.java).also { trim ->
                forceMode?.let {
                    trim.trimMode = when (it) {
                        ForceTrimMode.ALWAYS -> TrimSettings.TrimMode.ALWAYS
                        ForceTrimMode.SILENT -> TrimSettings.TrimMode.SILENT
                        ForceTrimMode.IF_NEEDED -> TrimSettings.TrimMode.IF_NEEDED
                    }
                }
                // TrimSettings counts in nanoseconds.
                minimumDuration?.let { trim.minDuration = secondsToNanos(it) }
                maximumDuration?.let { trim.maxDuration = secondsToNanos(it) }
            }
        } catch (ignore: NoClassDefFoundError) {
        }
    }

    private fun secondsToNanos(seconds: Number): Long =
        (seconds.toDouble() * TimeUnit.SECONDS.toNanos(1)).toLong()
}
