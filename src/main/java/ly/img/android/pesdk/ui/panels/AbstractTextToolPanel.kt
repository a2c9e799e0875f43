/*
 * Base for text tool panels. Alongside the color-option panel behaviour, it exposes the text
 * config and the text UI state. Between preAttach and onDetached, it keeps the active layer as
 * text layer settings for subclasses.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateText

abstract class AbstractTextToolPanel
constructor(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {

    protected val textConfig: UiConfigText = stateHandler[UiConfigText::class]
    protected val uiStateText: UiStateText = stateHandler[UiStateText::class]
    private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class]
    protected var currentTextLayerSettings: TextLayerSettings? = null
        private set

    override fun getHistorySettings(): Array<Class<out Settings<*>>> =
        arrayOf(LayerListSettings::class.java)

    override fun getHistoryLevel(): Int {
        return -2
    }

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        // The as? cast gives null instead of throwing when the active layer is not a
        // TextLayerSettings, so subclasses must handle null.
        currentTextLayerSettings = layerListSettings.activeLayer as? TextLayerSettings
    }

    override fun onDetached() {
        super.onDetached()

        // Cleared after super.onDetached so the detached panel keeps no reference to the layer.
        currentTextLayerSettings = null
    }
}
