package ly.img.android.sdk.config

import android.util.Log
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigFrame

/**
 * Config of the frame tool: which frames it offers.
 */
class FrameClass {
    /** The frames to offer, in this order; null keeps the frame list. */
    var items: Array<ExistingItem>? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            items?.let { items ->
                val uiConfigFrame = settingsList.getSettingsModel(UiConfigFrame::class.java)
                val available = ArrayList(uiConfigFrame.frameList)
                // Frames the list does not have are left out; the list keeps the configured order.
                uiConfigFrame.setFrameList(items.mapNotNull { item ->
                    val id = item.identifier ?: throw RuntimeException("Frame identifier must not be null")
                    available.firstOrNull { it.id == id }
                        ?: run { Log.i("ConfigLoader", "Does not found frame with id $id"); null }
                })
            }
        } catch (ignore: NoClassDefFoundError) {
        }
    }
}
