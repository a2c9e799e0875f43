/*
 * Color option panel for a text layer's text color. It offers the text config's color list and
 * reads the color from the current text layer's config. A pick updates both the UI text state and
 * that layer.
 */
package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep
import java.util.ArrayList
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.item.ColorItem2

open class ColorOptionTextForegroundToolPanel @Keep constructor(stateHandler: StateHandler) :
        AbstractTextToolPanel(stateHandler) {
    /**
     * Returns 0 when no text layer is current.
     */
    override fun getColor(): Int {
        val currentTextLayerSettings = currentTextLayerSettings
        return currentTextLayerSettings?.stickerConfig?.getTextColor() ?: 0
    }

    /**
     * The UI text state is updated even when no layer is current. For a current layer, its config
     * is changed in place and notifyConfigChanged then reports the change.
     */
    override fun setColor(i: Int) {
        uiStateText.setColor(i)
        val currentTextLayerSettings: TextLayerSettings? = currentTextLayerSettings
        if (currentTextLayerSettings != null) {
            val textContent = currentTextLayerSettings.stickerConfig
            textContent.setTextColor(i)
            currentTextLayerSettings.notifyConfigChanged()
        }
    }

    override fun getColorList(): ArrayList<ColorItem2> {
        return textConfig.textColorList
    }

    companion object
}
