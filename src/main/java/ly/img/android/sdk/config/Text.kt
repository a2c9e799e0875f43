package ly.img.android.sdk.config

import android.util.Log
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.panels.item.FontItem

/**
 * Config of the text tool: which fonts it offers and the colour new texts start with.
 */
class Text {
    /** The fonts to offer, in this order; null keeps the font list. */
    var fonts: Array<ExistingItem>? = null

    var defaultTextColor: Color? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            val uiConfigText = settingsList.getSettingsModel(UiConfigText::class.java)
            fonts?.let { fonts ->
                val available = uiConfigText.fontList
                // Fonts the list does not have are left out; the list keeps the configured order.
                val selected = fonts.mapNotNull { font ->
                    val id = font.identifier ?: throw RuntimeException("Font identifier must not be null")
                    available.firstOrNull { it.id == id }
                        ?: run { Log.i("ConfigLoader", "Does not found font with id $id"); null }
                }
                uiConfigText.setFontList(ArrayList<FontItem>(selected))
            }
            defaultTextColor?.let { uiConfigText.setTextColor(it.value) }
        } catch (ignore: NoClassDefFoundError) {
        }
    }
}
