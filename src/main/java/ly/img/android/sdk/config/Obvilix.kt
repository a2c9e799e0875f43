package ly.img.android.sdk.config

import android.util.Log
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/**
 * Config of the text-design tool: the designs it offers and the colour new designs start with.
 *
 * The tool's settings model (UiConfigObviLix) is not part of this build yet, so applying this
 * section only reports that it was skipped, like a section whose classes are missing at runtime.
 */
class Obvilix {
    /** The designs to offer, in this order; null keeps the design list. */
    var items: Array<ExistingItem>? = null

    var defaultColor: Color? = null

    fun applyOn(settingsList: SettingsList) {
        if (items != null || defaultColor != null) {
            Log.w("ConfigLoader", "text design configuration skipped: the text-design tool is not available")
        }
    }
}
