/*
 * Base for sticker tool panels. It adds the sticker color list from UiConfigSticker to the
 * color-option panel. Between preAttach and onDetached, it holds the active layer as sticker
 * settings for subclasses to read. Outside that span, or when the active layer is not an
 * ImageStickerLayerSettings, stickerSettings is null.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.ColorItem2

abstract class AbstractStickerToolPanel
constructor(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {

    private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class]
    private val stickerConfig: UiConfigSticker = stateHandler[UiConfigSticker::class]

    protected var stickerSettings: ImageStickerLayerSettings? = null
        private set

    override fun getHistorySettings(): Array<Class<out Settings<*>>> =
        arrayOf(LayerListSettings::class.java)

    override fun getHistoryLevel(): Int {
        return -2
    }

    override fun getColorList(): ArrayList<ColorItem2> = stickerConfig.stickerColorList

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        // The as? cast yields null instead of throwing when another layer type is active, so
        // subclasses must null-check stickerSettings.
        stickerSettings = layerListSettings.activeLayer as? ImageStickerLayerSettings
    }

    override fun onDetached() {
        super.onDetached()
        stickerSettings = null
    }
}
