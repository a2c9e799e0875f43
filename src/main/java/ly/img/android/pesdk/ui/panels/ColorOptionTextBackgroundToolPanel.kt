/*
 * Color option panel for a text layer's background color. It offers the text config's background
 * color list and reads the color from the current text layer's config. A pick updates both the UI
 * text state and that layer.
 */
package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep
import java.util.ArrayList
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.item.ColorItem2

@Keep
open class ColorOptionTextBackgroundToolPanel @Keep constructor(stateHandler: StateHandler) :
        AbstractTextToolPanel(stateHandler) {
    /**
     * Returns 0 when no text layer is current.
     */
    override fun getColor(): Int {
        val currentTextLayerSettings = currentTextLayerSettings
        return currentTextLayerSettings?.stickerConfig?.getBackgroundColor() ?: 0
    }

    /**
     * The UI text state is updated even when no layer is current. For a current layer, its config
     * is changed in place and notifyConfigChanged then reports the change.
     */
    override fun setColor(i: Int) {
        uiStateText.setBackgroundColor(i)
        val currentTextLayerSettings: TextLayerSettings? = currentTextLayerSettings
        if (currentTextLayerSettings != null) {
            val textContent = currentTextLayerSettings.stickerConfig
            textContent.setBackgroundColor(i)
            currentTextLayerSettings.notifyConfigChanged()
        }
    }

    override fun getColorList(): ArrayList<ColorItem2> {
        return textConfig.textBackgroundColorList
    }

    companion object {
        /**
         * Id of the background color tool.
         */
        const val TOOL_ID: String = "imgly_tool_text_background_color"
    }
}
